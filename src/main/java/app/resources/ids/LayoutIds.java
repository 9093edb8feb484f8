/*
 * Collects the generated layout ids under the names that screens and adapters inflate them by.
 * Each field copies one R.layout id. Field names mix camel case, lower case and upper case, and do
 * not always match the file name.
 */
package app.resources.ids;

import zenralio.app.R;

/**
 * Layout resource ids by name (file names in lower case; the layouts that exist), and a single
 * layout id constant. Being abstract, it is not instantiated.
 */
public abstract class LayoutIds {
    public static final int snackbar_plain = R.layout.snackbar_plain;
    /**
     * The algo parameters container, followed by one row layout per value kind: boolean, number,
     * string, time and read-only.
     */
    public static final int algoParamsLayout = R.layout.algo_params_layout;
    public static final int algoBooleanRow = R.layout.algo_boolean_row;
    public static final int algoNumberRow = R.layout.algo_number_row;
    public static final int algoStringRow = R.layout.algo_string_row;
    public static final int algoTimeRow = R.layout.algo_time_row;
    public static final int algoReadOnlyRow = R.layout.algo_read_only_row;
    public static final int ocaStagedOrderRow = R.layout.oca_staged_order_row;
    public static final int position_column = R.layout.position_column;
    public static final int crypto_intro_dialog = R.layout.crypto_intro_dialog;
    public static final int swap_bottom_sheet = R.layout.swap_bottom_sheet;
    public static final int swap_bottom_sheet_target = R.layout.swap_bottom_sheet_target;
    public static final int crypto_plus_intro_dialog = R.layout.crypto_plus_intro_dialog;
    public static final int toggleButton = R.layout.toggle_button;
    public static final int fyiRow = R.layout.fyi_row;
    public static final int warning_dialog = R.layout.warning_dialog;
    /**
     * Mixed naming: the field is msg_loadingLayout, but the file is msg_loading_layout.
     */
    public static final int msg_loadingLayout = R.layout.msg_loading_layout;
    public static final int msgDialogLayout = R.layout.msg_dialog_layout;
    public static final int option_chain_leg_row = R.layout.option_chain_leg_row;
    public static final int snackbar_with_icon = R.layout.snackbar_with_icon;
    public static final int accountChoicerPanel = R.layout.account_choicer_panel;
    public static final int page_indicator_toast = R.layout.page_indicator_toast;
    public static final int accountSelector = R.layout.account_selector;
    public static final int wideScreenLayout = R.layout.wide_screen_layout;
    public static final int accountItemLayout = R.layout.account_item_layout;
    public static final int account_chooser_item = R.layout.account_chooser_item;
    public static final int account_chooser_dropdown_item = R.layout.account_chooser_dropdown_item;
    /**
     * The wheel pickers use a shared item container and text item, followed by several dialog
     * variants, each with its own layout.
     */
    public static final int wheel_item_container = R.layout.wheel_item_container;
    public static final int wheel_item_text = R.layout.wheel_item_text;
    public static final int wheel_dialog = R.layout.wheel_dialog;
    public static final int cash_shares_wheel_dialog = R.layout.cash_shares_wheel_dialog;
    public static final int record_wheel_dialog = R.layout.record_wheel_dialog;
    /**
     * The price wheel has its own item layout as well as its own dialog layout.
     */
    public static final int price_wheel_item = R.layout.price_wheel_item;
    public static final int price_wheel_dialog = R.layout.price_wheel_dialog;
    public static final int badge_layout = R.layout.badge_layout;
    public static final int interactiveAdvisorsDialog = R.layout.interactive_advisors_dialog;
    public static final int dialogImpactPrompt = R.layout.dialog_impact_prompt;
    public static final int trades_sort_bottom_sheet = R.layout.trades_sort_bottom_sheet;
    public static final int trades_sort_item = R.layout.trades_sort_item;
    /**
     * WEBVIEW_UNAVAILABLE and webview_unavailable_dialog are two distinct layouts, a plain view
     * and a dialog, not aliases.
     */
    public static final int WEBVIEW_UNAVAILABLE = R.layout.webview_unavailable;
    public static final int fyi_web_view_dialog = R.layout.fyi_web_view_dialog;
    public static final int webview_unavailable_dialog = R.layout.webview_unavailable_dialog;
    /**
     * The field name drops the file's _content suffix; it reads R.layout.fyi_settings_content.
     */
    public static final int fyiSettings = R.layout.fyi_settings_content;
    public static final int fyiSettingRow = R.layout.fyi_setting_row;
    public static final int fyiPropertyRow = R.layout.fyi_property_row;
    // table cells of the screener tables
    public static final int tableCellText = R.layout.table_cell_text;
    /**
     * The header, image, symbol-exchange, placeholder, rank and ticker cells are separate layouts,
     * each inflated by id.
     */
    public static final int tableCellHeader = R.layout.table_cell_header;
    public static final int tableCellImage = R.layout.table_cell_image;
    public static final int tableCellSymbolExchange = R.layout.table_cell_symbol_exchange;
    public static final int tableCellPlaceholder = R.layout.table_cell_placeholder;
    public static final int tableCellRank = R.layout.table_cell_rank;
    public static final int tableCellTicker = R.layout.table_cell_ticker;
    /**
     * Three dialog layouts follow: the fragment dialog, the loading dialog and the three-button
     * dialog.
     */
    public static final int fragment_tws_dialog = R.layout.fragment_tws_dialog;
    public static final int twsLoadingDialog = R.layout.tws_loading_dialog;
    public static final int threeButtonDialog = R.layout.three_button_dialog;
    /**
     * A dropdown has a normal item layout and a special item layout.
     */
    public static final int dropdown_item = R.layout.dropdown_item;
    public static final int dropdown_special_item = R.layout.dropdown_special_item;
    /**
     * The field is legRow, but it reads impact_leg_row, so look up the field by the file name's
     * prefix.
     */
    public static final int legRow = R.layout.impact_leg_row;
    public static final int summary_row_card = R.layout.summary_row_card;

    public final static int
            layoutId = 2131755009;
}
