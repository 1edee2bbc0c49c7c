/*
 * Checks the three text filters, each with a test for bad input and a cleaner that strips it, and
 * their refusal of null and empty input. Also checks the file type filter, which reads the type
 * from the content and compares it with the extension given.
 */
package security.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InputFilterTest {
	@TempDir
	File dir;

	@Test
	void filtersDetectAndStripBadInput() throws Exception {
		assertTrue(SQLInjFilter.HasInjectionData("name' or 1=1"));
		assertFalse(SQLInjFilter.HasInjectionData("plain name"));
		// only the flagged words go; the rest of the line keeps its case
		assertEquals("* t", SQLInjFilter.GetValidateData("select * from t"));
		assertEquals("Pedro Juan", SQLInjFilter.GetValidateData("Pedro and Juan"));
		// A lone "=" is enough to flag input as XSS.
		assertTrue(XSSFilter.HasXSSData("a=b"));
		assertFalse(XSSFilter.HasXSSData("hello"));
		assertTrue(XSSFilter.HasXSSData("<script>alert(1)</script>"));
		// The angle brackets go, but the letters inside and after them stay, so the tag name
		// merges with the next word.
		assertEquals("Hola bscript", XSSFilter.GetValidateData("Hola <b>script"));
		assertTrue(CommonInputFilter.HasInvalidateData("x -- y"));
		// Keywords alone do not trip the common filter, while the double dash does.
		assertFalse(CommonInputFilter.HasInvalidateData("select from"));
		assertEquals("OK", CommonInputFilter.GetValidateData("OK"));
		assertEquals("OBrien", CommonInputFilter.GetValidateData("O'Brien"));
	}

	@Test
	void filtersRefuseNullAndEmptyInput() {
		// Null and empty input throw with fixed messages rather than returning a verdict.
		assertEquals("input null", assertThrows(Exception.class, () -> SQLInjFilter.HasInjectionData(null)).getMessage());
		assertEquals("input empty string", assertThrows(Exception.class, () -> XSSFilter.GetValidateData("")).getMessage());
		assertEquals("input null", assertThrows(Exception.class, () -> CommonInputFilter.GetValidateData(null)).getMessage());
		assertEquals("input empty string", assertThrows(Exception.class, () -> CommonInputFilter.HasInvalidateData("")).getMessage());
	}

	@Test
	void fileTypeComesFromContentAndMustMatchTheExtension() throws Exception {
		// The leading bytes of a PNG, written under a .png and a .pdf name, so only the file whose
		// extension agrees passes.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0 };
		File good = new File(dir, "image.png");
		Files.write(good.toPath(), png);
		File renamed = new File(dir, "image.pdf");
		Files.write(renamed.toPath(), png);

		assertEquals(FileType.PNG, FileTypeFilter.getType(good.getPath()));
		assertTrue(FileTypeFilter.checkFileType(good.getPath()));
		assertFalse(FileTypeFilter.checkFileType(renamed.getPath()));
		ByteArrayInputStream upload = new ByteArrayInputStream("%PDF-1.7".getBytes());
		assertTrue(FileTypeFilter.checkFileType(upload, "pdf"));
		// The check leaves the stream at its start, so reading ahead consumes nothing.
		assertEquals('%', upload.read()); // the upload can still be saved whole
		// Content the filter cannot type fails even when the extension is "txt".
		assertFalse(FileTypeFilter.checkFileType(new ByteArrayInputStream("just text".getBytes()), "txt"));
	}
}
