package security.filter;

/**
 * File types known to FileTypeFilter, each with the upper-case hex signature that the start of
 * such a file holds. The name is compared with the file name's extension; the first type whose
 * signature matches is taken, so OLE office files are reported as DOC.
 */
public enum FileType {
	JPG("FFD8FF"),
	PNG("89504E470D0A1A0A"),
	GIF("47494638"),
	TIF("49492A00"),
	BMP("424D"),
	PSD("38425053"),
	PDF("255044462D"),
	RTF("7B5C727466"),
	XML("3C3F786D6C"),
	HTML("3C21444F4354595045"),
	ZIP("504B0304"),
	RAR("526172211A07"),
	GZ("1F8B08"),
	DOC("D0CF11E0A1B11AE1"),
	MDB("000100005374616E64617264204A"),
	PS("252150532D41646F6265"),
	WAV("52494646"),
	MID("4D546864"),
	CLASS("CAFEBABE"),
	EXE("4D5A");

	private final String value;

	private FileType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
