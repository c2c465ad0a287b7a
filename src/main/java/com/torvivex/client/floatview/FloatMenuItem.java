package com.torvivex.client.floatview;

/**
 * An item of the app's floating menu. The menu is not in the code: this holds only what
 * listener.FloatChildMenuLinster uses, the type.
 */
public class FloatMenuItem {
}
