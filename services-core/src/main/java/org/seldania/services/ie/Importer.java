package org.seldania.services.ie;

import java.io.InputStream;
import java.util.List;

import org.seldania.model.entity.Model;
import org.seldania.model.portable.ImportStats;

/**
 * Reads entities from a file.
 * @param <MODEL> the import class model
 */
public interface Importer<MODEL extends Model> {

	/**
	 * Reads the entities of the file, counting inserts, updates and deletes.
	 */
	ImportStats<MODEL> extractData(InputStream inputStream) throws Exception;

	/**
	 * The messages of the rows or the file that could not be read.
	 */
	List<String> getErrors();

	void setDeleteAllBeforeImport(Boolean deleteAllBeforeImport);

	/**
	 * Whether the stored entities are to be deleted before the imported ones are saved.
	 */
	boolean deleteAllBeforeImport();

	AbstractImporter.FileType getFileType();

	/**
	 * An empty file whose first row holds the column headers.
	 */
	InputStream generateSample();

	List<String> getColumnHeaders();
}
