/*
 * Tests ExcelImporter through the inner LanguageImporter, which turns each sheet row into a
 * Language keyed by language and country code. testExtractData builds one workbook in memory and
 * imports it three times with the same importer: plainly, with delete-all set, and encrypted. Each
 * time it checks the data, counts and errors, and after the first import it also checks the dates
 * read. testGenerateSample reads back the header row of the sample file.
 */
package org.seldania.services.ie.test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.persistence.NoResultException;

import org.apache.poi.poifs.crypt.EncryptionInfo;
import org.apache.poi.poifs.crypt.EncryptionMode;
import org.apache.poi.poifs.crypt.Encryptor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;
import org.seldania.model.entity.Language;
import org.seldania.model.exception.JmgImportException;
import org.seldania.model.portable.ImportStats;
import org.seldania.model.repository.LanguageRepository;
import org.seldania.model.test.config.ModelTestConfig;
import org.seldania.model.test.entity.builder.LanguageBuilder;
import org.seldania.services.ie.ExcelImporter;
import org.seldania.test.SeldaniaRepositoryTest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.transaction.annotation.Transactional;

@SpringBootTest
@ContextConfiguration(classes = ModelTestConfig.class)
public class ExcelImporterTest extends SeldaniaRepositoryTest {

	/**
	 * Read by the inner importer through ExcelImporterTest.this, which is why LanguageImporter is
	 * not static.
	 */
	@Autowired
	private LanguageRepository languageRepository;

	/**
	 * Languages by language and country code; a row with the previous row's codes fills the same language.
	 */
	private class LanguageImporter extends ExcelImporter<Language> {

		/**
		 * Collects the dates read from cells 3 and 4 so the test can check both parsers.
		 */
		private final List<LocalDateTime> dates = new ArrayList<>();

		@Override
		protected Language processExtractedRow(final Sheet sheet, final Row row, final Language model) throws JmgImportException {
			final String languageCode = this.getCellStringValue(sheet, row, 0);
			final String countryCode = this.getCellStringValue(sheet, row, 1);
			if (languageCode == null) {
				// getRowNum is zero-based, so the sheet's fourth row, at index 3 and without
				// codes, is reported as "Row 4".
				throw new JmgImportException("Row " + (row.getRowNum() + 1) + ": no language code");
			}
			// Reuses the previous row's Language when its locale matches this row's codes, so the
			// two "ca ES" rows give one entity named by the later row; otherwise getInstance
			// supplies the Language.
			final Language language = model != null && model.getLocale().equals(new Locale(languageCode, countryCode)) ? model
					: this.getInstance(languageCode, countryCode);
			language.setLanguageCode(languageCode);
			language.setCountryCode(countryCode);
			language.setName(this.getCellStringValue(sheet, row, 2));
			// Only row 1 gets a cell 3, so exactly two dates are collected per import.
			if (row.getCell(3) != null) {
				this.dates.add(this.getCellDateValue(sheet, row, 3));
				this.dates.add(this.getCellStringDateValue(sheet, row, 4));
			}
			return language;
		}

		@Override
		public Language getNewInstance() {
			return new Language();
		}

		@Override
		public Language findInstance(final Object... values) {
			try {
				// The values arrive in the order getInstance was given them, language code then
				// country code; no match gives null.
				return ExcelImporterTest.this.languageRepository.findByLanguageCodeAndCountryCode((String) values[0], (String) values[1]);
			} catch (final NoResultException e) {
				return null;
			}
		}

		@Override
		public int getEntitiesCount() {
			return ExcelImporterTest.this.languageRepository.findAll().size();
		}

		@Override
		protected Object getObjectFileId(final Language entity) {
			return entity.getLocale();
		}

		@Override
		public List<String> getColumnHeaders() {
			return List.of("Language", "Country", "Name", "Date", "Text date");
		}
	}

	@Test
	@Transactional
	public void testExtractData() throws Exception {
		// Stored beforehand so that the import finds ca-ES and counts it as an update, not an
		// insert.
		new LanguageBuilder(this.entityManager).setLanguageCode("ca").setCountryCode("ES").buildOne();
		final Workbook workbook = new XSSFWorkbook();
		final Sheet sheet = workbook.createSheet();
		// Row 0 is the header and is skipped; row 3 has no codes and becomes an error; the "en US"
		// row has an empty name cell.
		final String[][] rows = { { "Language", "Country" }, { "ca", "ES", "Catalan" }, { "ca", "ES", "Català" }, { null, null, "?" },
				{ "en", "GB", "English" }, { "en", "US", "" } };
		for (int i = 0; i < rows.length; i++) {
			final Row row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				if (rows[i][j] != null) {
					row.createCell(j).setCellValue(rows[i][j]);
				}
			}
		}
		// Merges column 2 of rows 4 and 5, so the "en US" row reads the name "English" from the
		// merged region despite its own empty cell.
		sheet.addMergedRegion(new CellRangeAddress(4, 5, 2, 2));
		sheet.getRow(1).createCell(3).setCellValue(LocalDateTime.of(2024, 1, 2, 10, 30));
		// Expected to parse day first: "03/04/2024" is asserted as 3 April 2024 at midnight.
		sheet.getRow(1).createCell(4).setCellValue("03/04/2024");
		final ByteArrayOutputStream os = new ByteArrayOutputStream();
		workbook.write(os);
		final LanguageImporter importer = new LanguageImporter();

		ImportStats<Language> stats = importer.extractData(new ByteArrayInputStream(os.toByteArray()));
		Assertions.assertEquals(List.of("ca_ES", "en_GB", "en_US"), stats.getData().stream().map(l -> l.getLocale().toString()).toList());
		Assertions.assertEquals(List.of("Català", "English", "English"), stats.getData().stream().map(Language::getName).toList());
		// Gives inserts, updates and deletes: en-GB and en-US are new, while ca-ES was found
		// already stored.
		Assertions.assertEquals(List.of(2, 1, 0), List.of(stats.getNumberOfInserts(), stats.getNumberOfUpdates(), stats.getNumberOfDeletes()));
		Assertions.assertEquals(List.of("Row 4: no language code"), stats.getErrors());
		Assertions.assertEquals(List.of(LocalDateTime.of(2024, 1, 2, 10, 30), LocalDateTime.of(2024, 4, 3, 0, 0)), importer.dates);

		importer.setDeleteAllBeforeImport(true);
		stats = importer.extractData(new ByteArrayInputStream(os.toByteArray()));
		Assertions.assertEquals(3, stats.getData().size());
		// With delete-all set, all three rows count as inserts and the one stored language counts
		// as a delete.
		Assertions.assertEquals(List.of(3, 0, 1), List.of(stats.getNumberOfInserts(), stats.getNumberOfUpdates(), stats.getNumberOfDeletes()));
		Assertions.assertEquals(List.of("Row 4: no language code"), stats.getErrors());

		final POIFSFileSystem protectedFile = new POIFSFileSystem();
		final Encryptor encryptor = new EncryptionInfo(EncryptionMode.agile).getEncryptor();
		encryptor.confirmPassword("secret");
		try (OutputStream out = encryptor.getDataStream(protectedFile)) {
			out.write(os.toByteArray());
		}
		final ByteArrayOutputStream protectedBytes = new ByteArrayOutputStream();
		protectedFile.writeFilesystem(protectedBytes);
		// Without the password, the importer returns no data and one error instead of throwing.
		stats = importer.extractData(new ByteArrayInputStream(protectedBytes.toByteArray()));
		Assertions.assertEquals(0, stats.getData().size());
		Assertions.assertEquals(1, stats.getErrors().size());
	}

	@Test
	public void testGenerateSample() throws Exception {
		// Reads the generated sample back as a workbook; its first row must hold the
		// getColumnHeaders values in order.
		final Row row = WorkbookFactory.create(new LanguageImporter().generateSample()).getSheetAt(0).getRow(0);
		Assertions.assertEquals("Language,Country,Name,Date,Text date",
				String.join(",", List.of(row.getCell(0), row.getCell(1), row.getCell(2), row.getCell(3), row.getCell(4)).stream().map(Object::toString).toList()));
	}
}
