/*
 * Reads one sheet of a workbook with Apache POI, skips the header rows, and passes each remaining
 * row to the subclass's processExtractedRow. Each call gets the model returned for the previous
 * row, so continuation rows can extend the same model. A model whose getObjectFileId was already
 * seen is not added to the shared list again. A failing row adds its message to the error list and
 * the loop moves on, so later rows are still read. Cell helpers resolve merged regions.
 * generateSample builds a workbook that holds only the header row.
 */
package org.seldania.services.ie;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.seldania.model.entity.Model;
import org.seldania.model.exception.JmgImportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class to import data from excel files.
 * @param <MODEL> the import class model
 */

public abstract class ExcelImporter<MODEL extends Model> extends AbstractImporter<MODEL> {
	
  private static final Logger logger = LoggerFactory.getLogger(ExcelImporter.class);
  private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy");

	/**
	 * Holds the last row skipped before data starts; with the default getInitRow of 1, that is the
	 * first row.
	 */
	protected Row headerRow;	

	@Override
  protected void doExtraction(InputStream inputStream) throws IOException {
    // WorkbookFactory accepts both the older and the XML-based Excel formats, and
    // try-with-resources closes the workbook.
    try (Workbook workbook = WorkbookFactory.create(inputStream)) {
      Sheet firstSheet = workbook.getSheetAt(this.getInitSheet());
      Iterator<Row> iterator = firstSheet.iterator();
      MODEL entity = null;
      List<Object> previusEntitiesIds = new ArrayList<>();
      Object entityId = null;


      // If the sheet has fewer rows than getInitRow, next() throws here, outside the per-row try,
      // and that ends the whole extraction.
      for(int rowCnt = 0; rowCnt < this.getInitRow();rowCnt++) {
        this.headerRow = iterator.next();
      }
      while (iterator.hasNext()) {
        try {
          Row nextRow = iterator.next();          
          entity = this.processExtractedRow(firstSheet, nextRow, entity);
          if(entity != null) {
           entityId = this.getObjectFileId(entity);
           // A model repeated across rows, identified by the same id, is added only once; a model
           // with a null id is always added.
           if(!this.isRepeatedId(previusEntitiesIds, entityId)) {
             this.getList().add(entity);
             previusEntitiesIds.add(entityId);
           }
          }
        } catch (JmgImportException e) {
          this.getErrors().add(e.getMessage());
        } catch (Exception e) {
          logger.error(e.getMessage(), e);
          this.getErrors().add(e.getMessage());
        }
      }
    } catch (EncryptedDocumentException e) {
      logger.error(e.getMessage(), e);
      this.getErrors().add(e.getMessage());
    }
  }

  @Override
  public InputStream generateSample() {
    InputStream stream = null;
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    Workbook wb = new XSSFWorkbook();

    try {
      Sheet sheet = wb.createSheet();
      Row row = sheet.createRow(0);

      int headerIndex = 0;
      for(String header: this.getColumnHeaders()) {
        row.createCell(headerIndex).setCellValue(header);
        headerIndex++;
      }

      wb.write(os);

      stream = new ByteArrayInputStream(os.toByteArray());
    } catch (IOException e) {
      logger.error(e.getMessage(), e);
    } finally {
      try {
        wb.close();
      } catch (IOException e) {
        logger.error(e.getMessage(), e);
        return null;
      }
    }

    return stream;
  }

	protected Cell getCell(Sheet sheet, Row row, int numCell) {
		Cell cell = row.getCell(numCell);
		if (cell != null) {
			// The value of a merged region is kept in its top-left cell, so a cell inside a region
			// such as A1:A3 resolves to A1; an absent cell returns null without checking regions.
			for (CellRangeAddress region: sheet.getMergedRegions()) {
				if (region.isInRange(cell.getRowIndex(), cell.getColumnIndex())) {
					int rowNum = region.getFirstRow();
					int colIndex = region.getFirstColumn();
					cell = sheet.getRow(rowNum).getCell(colIndex);
					break;
				}
			}
		}
		return cell;
	}
	
	protected String getCellStringValue(Sheet sheet, Row row, int numCell) {
	  String value = null;
	  Cell cell = this.getCell(sheet, row, numCell);
	  if(cell != null) {
	    value = cell.getStringCellValue();
	  }
	  
	  return value;
	}
	
	protected Integer getCellNumericIntValue(Sheet sheet, Row row, int numCell) {
    Integer value = null;
    Cell cell = this.getCell(sheet, row, numCell);
    if(cell != null) {
      // The cast truncates toward zero, so 3.9 becomes 3.
      value = (int) cell.getNumericCellValue();
    }
    
    return value;
  }
	
	protected Integer getCellStringNumericValue(Sheet sheet, Row row, int numCell) {
    Cell cell = this.getCell(sheet, row, numCell);
    String value = null;
    Integer valueInt = null;
    
    if(cell != null) {
      value = cell.getStringCellValue();
      if(value != null && !(value.trim().isEmpty())) {
        // Only the emptiness check trims, so text such as " 12" throws NumberFormatException,
        // which doExtraction records as a row error.
        valueInt = Integer.valueOf(value);
      }
      
    }
    
    return valueInt;
  }
	
	protected String getCellNumericStringValue(Sheet sheet, Row row, int numCell) {
    String value = null;
    Cell cell = this.getCell(sheet, row, numCell);
    if(cell != null) {
      // Renders the number as Excel displays it, so 12.0 becomes "12".
      value = NumberToTextConverter.toText(cell.getNumericCellValue());
    }
    
    return value;
  }
	
	protected LocalDateTime getCellStringDateValue(Sheet sheet, Row row, int numCell) {
    LocalDateTime localDateTime = null;   
    Cell cell = this.getCell(sheet, row, numCell);
    if(cell != null) {
      try {
        // The pattern has no time part, so parse a date and take its start of day
        localDateTime = LocalDate.parse(cell.getStringCellValue(), DATE_FORMATTER).atStartOfDay();
      } catch (DateTimeParseException e) {
        // Text that does not match dd/MM/yyyy is logged and yields null instead of failing the
        // row.
        logger.error(e.getMessage(), e);
      }
    }
    
    return localDateTime;
  }
	
	protected LocalDateTime getCellDateValue(Sheet sheet, Row row, int numCell) {
    LocalDateTime localDateTime = null;   
    Cell cell = this.getCell(sheet, row, numCell);
    if(cell != null) {  
      // The date is converted through epoch milliseconds in the JVM's default zone.
      localDateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(cell.getDateCellValue().getTime()), ZoneId.systemDefault());      
    }
    
    return localDateTime;
  }
	
	private boolean isRepeatedId(List<Object> previusEntitiesIds, Object entityId) {
	  // A null id is never treated as a repeat.
	  if(!previusEntitiesIds.isEmpty() && entityId != null) {
	    return previusEntitiesIds.contains(entityId);
	  } else {
	    return false;
	  }
	}
	
	protected int getInitSheet() {
    return 0;    
  }
	
	protected int getInitRow() {
	  return 1;
	}

  /**
   * Receives the model built for the previous row, or null for the first data row, and returns the
   * model this row belongs to, or null to add nothing.
   */
  protected abstract MODEL processExtractedRow(Sheet sheet, Row row, final MODEL model) throws JmgImportException;
  
  @Override
  public FileType getFileType() {
    return FileType.XLS;
  }  
	
}
