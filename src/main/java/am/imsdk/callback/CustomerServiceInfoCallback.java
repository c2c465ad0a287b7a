package am.imsdk.callback;

import am.imsdk.action.BaseAction;

import imsdk.data.IMMyself;

/**
 * Hands the customer service info that the finished request stored to the result listener; a
 * null listener makes this a no-op.
 */
final class CustomerServiceInfoCallback implements BaseAction.ActionDoneEndListener
{
	private final IMMyself.OnActionResultListener listener;
	private final String customerServiceId;

	CustomerServiceInfoCallback(IMMyself.OnActionResultListener l, String customerServiceId)
	{
		listener = l;
		this.customerServiceId = customerServiceId;
	}

	@Override
	public final void onActionDoneEnd()
	{
		if (null == listener)
		{
			return;
		}

		// The info is looked up when the action ends, so the listener gets what the request stored
		// for this ID.
		listener.onSuccess(CustomerServiceApi.getCustomerServiceInfo(customerServiceId));
	}
}
