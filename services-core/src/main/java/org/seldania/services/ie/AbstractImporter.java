/*
 * Base for importers that read a stream into a list of models while counting inserts, updates and
 * deletes and collecting error messages. extractData resets the shared list, errors and counts,
 * hands the stream to the subclass's doExtraction, and then packs the list, the counts and the
 * errors into an ImportStats. During extraction, subclasses call getInstance for each record.
 * Depending on deleteAllBeforeImport, it either always makes a new model or reuses one found by
 * findInstance, and it updates the counts to match.
 */
package org.seldania.services.ie;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.seldania.model.entity.Model;
import org.seldania.model.portable.ImportStats;

public abstract class AbstractImporter<MODEL extends Model> implements Importer<MODEL> {

  public enum FileType {
    CSV,
    XLS,
    XML,
    JSON
  }

  /**
   * Both lists live across calls and are emptied at the start of each extractData, so a list
   * passed to setList is cleared there too.
   */
  private List<MODEL> list = new ArrayList<>();
  private List<String> errors = new ArrayList<>();

  protected int numberOfInserts, numberOfUpdates, numberOfDeletes;
  /**
   * Default failure message, left for subclasses to use.
   */
  protected String fileErrorMessage = "S'ha produ\u00eft un error en realitzar la importaci\u00f3";
  
  protected boolean deleteAllBeforeImport;

  @Override
  public List<String> getErrors() {
    return this.errors;
  }

  protected List<MODEL> getList() {
    return this.list;
  }

  public void setList(List<MODEL> list) {
    this.list = list;
  }

  protected void clearImportCounts() {
    this.numberOfInserts = 0;
    this.numberOfUpdates = 0;
    this.numberOfDeletes = 0;
  }

  /**
   * Resets the counts, the list and the errors of earlier calls.
   */
  @Override
  public ImportStats<MODEL> extractData(InputStream inputStream) throws Exception {
    this.clearImportCounts();
    this.getList().clear();
    this.getErrors().clear();
    try {
      this.doExtraction(inputStream);
    } catch (Exception e) {
      e.printStackTrace();
      this.getErrors().add(e.getMessage());
      throw e;
    }
    return this.getExtractedStats();
  }

  protected abstract void doExtraction(InputStream inputStream) throws Exception;

  protected boolean validFileType(String fileName) {
    final FileType fileType = this.getFileType();
    // A null file type accepts any name; otherwise the suffix is compared case-insensitively, so
    // "data.XLS" matches XLS while "data.xlsx" does not.
    return fileType == null || fileName.toLowerCase().endsWith(fileType.name().toLowerCase());
  }

  protected ImportStats<MODEL> getExtractedStats() {
    ImportStats<MODEL> stats = new ImportStats<>();
    stats.setData(this.getList());
    stats.setNumberOfInserts(this.numberOfInserts);
    stats.setNumberOfUpdates(this.numberOfUpdates);
    stats.setNumberOfDeletes(this.numberOfDeletes);
    stats.setErrors(this.getErrors());
    return stats;
  }
  
  protected MODEL getInstance(final Object ... value) {
    MODEL entity = null;
    // In delete-all mode every record counts as an insert, and numberOfDeletes is overwritten with
    // the current entity count on each call rather than summed, e.g. 3 records with 10 stored
    // entities give 3 inserts and 10 deletes.
    if(deleteAllBeforeImport) {
      entity= this.getNewInstance();
      numberOfInserts++;
      numberOfDeletes = this.getEntitiesCount();
    } else {
      // Otherwise the key values go to findInstance, and a null result means the record is new.
      entity = this.findInstance(value);
      if(entity == null) {
        entity= this.getNewInstance();
        numberOfInserts++;
      } else {
        numberOfUpdates++;
      }
      
    }
    
    return entity;
  }

  @Override
  public void setDeleteAllBeforeImport(Boolean deleteAllBeforeImport) {
    this.deleteAllBeforeImport = deleteAllBeforeImport;
  }

  @Override
  public boolean deleteAllBeforeImport() {
    return this.deleteAllBeforeImport;
  } 

  public abstract MODEL getNewInstance();

  public abstract MODEL findInstance(final Object... values);
  
  public abstract int getEntitiesCount();
  
  protected abstract Object getObjectFileId(MODEL entity);
  
  @Override
  public abstract FileType getFileType();
  

}
