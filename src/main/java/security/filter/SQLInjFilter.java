/*
 * Detects or strips SQL-like tokens in a string: keywords followed by one whitespace character,
 * the "--" comment marker, single quote, "=", and a few function names followed by "(". Both
 * public methods reject null or empty input with an Exception and share one alternation pattern.
 * Detection lowercases the input first. Removal matches case-insensitively and deletes only each
 * matched token, including its trailing whitespace character.
 */
package security.filter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLInjFilter {
	public static boolean HasInjectionData(String inputData) throws Exception {
		if (inputData == null)
			throw new Exception("input null");

		if (inputData.isEmpty())
			throw new Exception("input empty string");

		String pattern = GetRegexString();
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(inputData.toLowerCase());

		if (m.find())
			return true;
		else
			return false;
	}

	public static String GetValidateData(String inputData) throws Exception {
		if (inputData == null)
			throw new Exception("input null");

		if (inputData.isEmpty())
			throw new Exception("input empty string");

		String pattern = GetRegexString();

		Pattern p = Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(inputData);

		return m.replaceAll("");
	}

	private static String GetRegexString() {
		// The parenthesis is escaped because it is special in a regex. There is no word boundary,
		// so a match can sit inside a longer word: "for each" loses "or " and becomes "feach".
		String[] strBadChar = { "select\\s", "from\\s", "insert\\s", "delete\\s", "update\\s", "drop\\s",
				"truncate\\s", "exec\\s", "union\\s", "or\\s", "and\\s", "concate\\s", "declare\\s", "--", "'", "=",
				"count\\(", "asc\\(", "mid\\(", "char\\(", "/add\\s" };

		String str_Regex = "(";
		for (int i = 0; i < strBadChar.length - 1; i++) {
			str_Regex += strBadChar[i] + "|";
		}
		str_Regex += strBadChar[strBadChar.length - 1] + ")";

		return str_Regex;
	}

	// 使用范例
	public static void main(String[] args) throws Exception {
		// Filtering drops "select ", "From " and both quotes, printing "* table where t.a like
		// b*".
		String testStr = "select * From table where t.a like 'b*'";

		if (HasInjectionData(testStr)) {
			System.out.println("Find Injection Data\n");

			String filterString = GetValidateData(testStr);

			System.out.println("Filtered String: " + filterString + "\n");
		} else {
			System.out.println("No Injection Data\n");
		}

	}

}
