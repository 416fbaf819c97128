package com.market;

/**
 * Host of the create-app wizard: the market menu opens it with layout "create_app_categories"
 * (MarketActivity.menuClickDo). Its screens and the methods the wizard's fragments call come with
 * the create-app issue; only the class the menu names is here.
 */
public class MarketMain extends MarketActivity {
}
