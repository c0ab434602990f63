/*
 * Fixed set of setting kinds kept as shared static instances, each pairing a type string with a
 * default boolean. Since equals is not overridden, two kinds match only when they are the same
 * instance, so callers compare against these constants rather than build new ones with the same
 * string.
 */
package ru.drarelor.merchant.business.domain.settings;

public class SettingType {

	/**
	 * Thirty predefined kinds; only save_desc, reader_type, lock_screen and print_terminal_receipt
	 * default to true.
	 */
	public static SettingType undefined = new SettingType("undefined", false);
	public static SettingType pin = new SettingType("pin", false);
	public static SettingType activation = new SettingType("activation", false);
	public static SettingType duplicate_receipt_email = new SettingType("duplicate_receipt_email", false);
	public static SettingType save_desc = new SettingType("save_desc", true);
	public static SettingType reader_type = new SettingType("reader_type", true);
	public static SettingType init_reader = new SettingType("init_reader", false);
	public static SettingType configure_reader = new SettingType("configure_reader", false);
	public static SettingType connect_reader = new SettingType("connect_reader", false);
	public static SettingType disconnect_reader = new SettingType("disconnect_reader", false);
	public static SettingType close_session = new SettingType("close_session", false);
	public static SettingType close_session_ofd = new SettingType("close_session_ofd", false);
	public static SettingType print_x_report = new SettingType("print_x_report", false);
	public static SettingType print_ej_day_report = new SettingType("print_ej_day_report", false);
	public static SettingType print_ej_day_total = new SettingType("print_ej_day_total", false);
	public static SettingType add_ecr = new SettingType("add_ecr", false);
	public static SettingType remove_ecr = new SettingType("remove_ecr", false);
	public static SettingType connect_dpp250 = new SettingType("connect_dpp250", false);
	public static SettingType disconnect_dpp250 = new SettingType("disconnect_dpp250", false);
	public static SettingType device_info = new SettingType("device_info", false);
	public static SettingType use_cash_register = new SettingType("use_cash_register", false);
	public static SettingType cash_payment = new SettingType("cash_payment", false);
	public static SettingType ofd_status = new SettingType("ofd_status", false);
	public static SettingType delayed_signature_status = new SettingType("delayed_signature_status", false);
	public static SettingType off_line_mode_status = new SettingType("off_line_mode_status", false);
	public static SettingType lock_screen = new SettingType("lock_screen", true);
	public static SettingType history_shift = new SettingType("history_shift", false);
	public static SettingType battery_level = new SettingType("battery_level", false);
	public static SettingType print_terminal_receipt = new SettingType("print_terminal_receipt", true);
	public static SettingType barcode_scanning = new SettingType("barcode_scanning", false);

	/**
	 * Not set by the constructor, so it starts at 0; because every user shares the same static
	 * instance, a value written here is seen by all of them.
	 */
	public int code;

	/**
	 * Fixed at construction: there is no setter, only getType.
	 */
	private String type;

	private boolean defaultValue;

	/**
	 * Public, so other code can create extra kinds; such an instance never equals a predefined
	 * one, even with the same type string.
	 */
	public SettingType(String type, boolean defaultValue) {
		this.type = type;
		this.defaultValue = defaultValue;
	}

	public boolean getDefaultValue() {
		return defaultValue;
	}

	public String getType() {
		return type;
	}

}
