package com.torvivex.client.bean;

/**
 * One subscription of the "dy" feed section with its latest article.
 */
public class WeiXinDyItem {
	private String id;
	private String name;
	/**
	 * This link belongs to the subscription; the latest article has its own sourceurl in
	 * ContentBean.
	 */
	private String sourceurl;
	private String mark;
	private String imageUrl;
	private ContentBean content;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSourceurl() {
		return sourceurl;
	}

	public String getMark() {
		return mark;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public ContentBean getContent() {
		return content;
	}

	/**
	 * The latest article; read is local state, set from the read cache.
	 */
	public static class ContentBean {
		private String id;
		private String title;
		private String publishtime;
		private String imgUrl;
		private String sourceurl;
		/**
		 * Every new instance starts unread, so the read cache has to be applied again to each
		 * freshly built item.
		 */
		private boolean read = false;

		public String getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}

		public String getPublishtime() {
			return publishtime;
		}

		public String getImgUrl() {
			return imgUrl;
		}

		public String getSourceurl() {
			return sourceurl;
		}

		/**
		 * Accessors use the IsRead name, not read.
		 */
		public boolean getIsRead() {
			return read;
		}

		public void setIsRead(boolean isRead) {
			this.read = isRead;
		}
	}
}
