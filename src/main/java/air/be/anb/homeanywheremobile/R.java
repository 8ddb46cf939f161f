package air.be.anb.homeanywheremobile;

/**
 * Esta clase está generada automáticamente, no la modifiques.
 */
public final class R {

	/** Valores usados en estilos */
	public final class attr {
	}

	/** Valores dibujables */
	public final class drawable {
		public static final int ic_launcher = 0x7f020000;
		public static final int icon = 0x7f020001;
		public static final int mp_warning_32x32_n = 0x7f020002;
		public static final int ouya_icon = 0x7f020003;
	}

	/** Valores de presentación */
	public final class layout {
		public static final int main = 0x7f030000;
	}

	/** Valores RAW */
	public final class raw {

		public static final int debugger = 0x7f040000;

		public static final int debuginfo = 0x7f040001;

		public static final int rgba8888 = 0x7f040002;

	}

	/** Cadenas utilizadas */
	public final class string {
		public static final int app_name = 0x7f050001;
		public static final int app_version = 0x7f050002;
		public static final int button_exit = 0x7f050004;
		public static final int button_install = 0x7f050003;
		public static final int hello = 0x7f050000;
		public static final int text_install_runtime = 0x7f050007;
		public static final int text_runtime_on_external_storage = 0x7f050008;
		public static final int text_runtime_required = 0x7f050006;
		public static final int title_adobe_air = 0x7f050005;
	}

	/** Estilos utilizados en el XML */
	public final class style {
		public static final int Theme_NoShadow = 0x7f060000;
	}
}
