/*
 * Holds the int resource ids of views, one public static final field per name, for code such as
 * findViewById to use. ToolbarActivity reads three of them: toolbar and toolbar_activity to find
 * its views, and toolbar_root to keep that view out of its window transitions. Most fields get
 * their value in the declaration, which makes them compile-time constants, while those three are
 * assigned in the static initializer at the end of the class.
 */
package com.example.josephr.baseutils;

/**
 * Final with only static fields, so it is read through its constants and never subclassed.
 */
public final class R$id{
	public static final int action0 = 2131558575;
	public static final int action_bar = 2131558463;
	public static final int action_bar_activity_content = 2131558400;
	public static final int action_bar_container = 2131558462;
	public static final int action_bar_root = 2131558458;
	public static final int action_bar_spinner = 2131558401;
	public static final int action_bar_subtitle = 2131558435;
	public static final int action_bar_title = 2131558434;
	public static final int action_context_bar = 2131558464;
	public static final int action_divider = 2131558579;
	public static final int action_menu_divider = 2131558402;
	public static final int action_menu_presenter = 2131558403;
	public static final int action_mode_bar = 2131558460;
	public static final int action_mode_bar_stub = 2131558459;
	public static final int action_mode_close_button = 2131558436;
	public static final int activity_chooser_view_content = 2131558437;
	public static final int alertTitle = 2131558447;
	public static final int always = 2131558428;
	public static final int beginning = 2131558425;
	public static final int buttonPanel = 2131558453;
	public static final int cancel_action = 2131558576;
	public static final int checkbox = 2131558455;
	public static final int chronometer = 2131558582;
	public static final int collapseActionView = 2131558429;
	public static final int contentPanel = 2131558448;
	public static final int custom = 2131558452;
	public static final int customPanel = 2131558451;
	public static final int decor_content_parent = 2131558461;
	public static final int default_activity_button = 2131558440;
	public static final int disableHome = 2131558413;
	public static final int edit_query = 2131558465;
	public static final int end = 2131558426;
	public static final int end_padder = 2131558586;
	public static final int expand_activities_button = 2131558438;
	public static final int expanded_menu = 2131558454;
	/**
	 * Distinct from android.R.id.home, which is the id ToolbarActivity compares against when the
	 * up button is pressed; a menu item carrying this id would fall to the default branch there.
	 */
	public static final int home = 2131558404;
	public static final int homeAsUp = 2131558414;
	public static final int icon = 2131558442;
	public static final int ifRoom = 2131558430;
	public static final int image = 2131558439;
	public static final int info = 2131558585;
	public static final int item_touch_helper_previous_elevation = 2131558405;
	public static final int line1 = 2131558580;
	public static final int line3 = 2131558584;
	public static final int list = 2131558561;
	public static final int listMode = 2131558410;
	public static final int list_item = 2131558441;
	public static final int media_actions = 2131558578;
	public static final int middle = 2131558427;
	public static final int multiply = 2131558420;
	public static final int never = 2131558431;
	public static final int none = 2131558415;
	public static final int normal = 2131558411;
	public static final int parentPanel = 2131558444;
	public static final int progress_circular = 2131558406;
	public static final int progress_horizontal = 2131558407;
	public static final int radio = 2131558457;
	public static final int reveal = 2131558637;
	public static final int revealBackground = 2131558636;
	public static final int screen = 2131558421;
	public static final int scrollView = 2131558449;
	public static final int search_badge = 2131558467;
	public static final int search_bar = 2131558466;
	public static final int search_button = 2131558468;
	public static final int search_close_btn = 2131558473;
	public static final int search_edit_frame = 2131558469;
	public static final int search_go_btn = 2131558475;
	public static final int search_mag_icon = 2131558470;
	public static final int search_plate = 2131558471;
	public static final int search_src_text = 2131558472;
	public static final int search_voice_btn = 2131558476;
	public static final int select_dialog_listview = 2131558477;
	public static final int shortcut = 2131558456;
	public static final int showCustom = 2131558416;
	public static final int showHome = 2131558417;
	public static final int showTitle = 2131558418;
	public static final int split_action_bar = 2131558408;
	public static final int src_atop = 2131558422;
	public static final int src_in = 2131558423;
	public static final int src_over = 2131558424;
	public static final int status_bar_latest_event_content = 2131558577;
	public static final int submit_area = 2131558474;
	public static final int tabMode = 2131558412;
	public static final int text = 2131558566;
	public static final int text2 = 2131558583;
	public static final int textSpacerNoButtons = 2131558450;
	public static final int time = 2131558581;
	public static final int title = 2131558443;
	public static final int title_template = 2131558446;
	/**
	 * These three blank finals are not constant expressions, so Java does not inline their values
	 * into other classes: ToolbarActivity reads the field at run time, and the values cannot serve
	 * as switch case labels.
	 */
	public static final int toolbar;
	public static final int toolbar_activity;
	/**
	 * Must be assigned exactly once in the static block below, or the class fails to compile.
	 */
	public static final int toolbar_root;
	public static final int topPanel = 2131558445;
	public static final int up = 2131558409;
	public static final int useLogo = 2131558419;
	public static final int withText = 2131558432;
	public static final int wrap_content = 2131558433;

	static {
		// Runs once when R$id is first initialized, before any code can read these three fields.
		toolbar = 2131558638;
		toolbar_activity = 2131558639;
		toolbar_root = 2131558635;
	}
}
