/*
 * Exposes menu, navigation-bar and badge calls to web pages. Each call is sent as an in-app
 * broadcast whose action is the matching constant. Show and count calls pass the page's arguments
 * on, and hide calls send none.
 */
package io.dcloud;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

/**
 * 页面插件：底部菜单与三种顶部导航栏、消息与购物车数量
 */
public class appNAV {
	/**
	 * Receivers filter on these action strings, so the page and its receiver are linked only while
	 * both use the same string.
	 */
	public static String showMainMenu = "com.f321.shop.showMainMenu";
	public static String hideMainMenu = "com.f321.shop.hideMainMenu";
	public static String showProductNav = "com.f321.shop.showProductNav";
	public static String hideProductNav = "com.f321.shop.hideProductNav";
	public static String showNoSearchNav = "com.f321.shop.showNoSearchNav";
	public static String hideNoSearchNav = "com.f321.shop.hideNoSearchNav";
	public static String showSearchNav = "com.f321.shop.showSearchNav";
	public static String hideSearchNav = "com.f321.shop.hideSearchNav";
	public static String setMsgCount = "com.f321.shop.setMsgCount";
	public static String setCarCount = "com.f321.shop.setCarCount";

	/** [选中的菜单，从 1 起] */
	public void showMainMenu(IWebview webview, JSONArray args) {
		// The selected menu number arrives as the string extra "one"; for example, [2] gives "2".
		PagePlugin.broadcast(webview, showMainMenu, args);
	}

	public void hideMainMenu(IWebview webview, JSONArray args) {
		// Passes null arguments, so no extras are sent, whatever the page passed.
		PagePlugin.broadcast(webview, hideMainMenu, null);
	}

	/** [标题] */
	public void showProductNav(IWebview webview, JSONArray args) {
		PagePlugin.broadcast(webview, showProductNav, args);
	}

	public void hideProductNav(IWebview webview, JSONArray args) {
		PagePlugin.broadcast(webview, hideProductNav, null);
	}

	/** [标题, 弹出菜单 JSON 数组 [{name, icon, callback}]] */
	public void showNoSearchNav(IWebview webview, JSONArray args) {
		// The title goes in "one", and the menu array goes in "two" as JSON text.
		PagePlugin.broadcast(webview, showNoSearchNav, args);
	}

	public void hideNoSearchNav(IWebview webview, JSONArray args) {
		PagePlugin.broadcast(webview, hideNoSearchNav, null);
	}

	/** [标题, 弹出菜单 JSON 数组] */
	public void showSearchNav(IWebview webview, JSONArray args) {
		PagePlugin.broadcast(webview, showSearchNav, args);
	}

	public void hideSearchNav(IWebview webview, JSONArray args) {
		PagePlugin.broadcast(webview, hideSearchNav, null);
	}

	/** [未读消息数] */
	public void setMsgCount(IWebview webview, JSONArray args) {
		// The count arrives as text in "one"; for example, [5] gives "5".
		PagePlugin.broadcast(webview, setMsgCount, args);
	}

	/** [购物车商品数] */
	public void setCarCount(IWebview webview, JSONArray args) {
		PagePlugin.broadcast(webview, setCarCount, args);
	}
}
