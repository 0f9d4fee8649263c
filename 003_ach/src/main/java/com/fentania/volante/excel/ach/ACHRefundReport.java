/*
 * Builds a weekly net clearing report as an .xlsx workbook in memory and returns its bytes. One
 * run call writes a five-row title block. When the first argument is a DataObject, each element of
 * its party section becomes a debit and credit column pair on its party's row. Rows 6 and 7 hold
 * the date and debit/credit headers, and party rows start at row 8, where consecutive records with
 * the same partyName extend one row to the right. The streaming workbook is disposed whether the
 * write succeeds or fails.
 */
package com.fentania.volante.excel.ach;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.handler.IInvokable;
import com.tplus.transform.runtime.log.LogFactory;
import com.tplus.transform.util.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ACHRefundReport implements IInvokable {

	static Log logger = LogFactory.getRuntimeLog(ACHRefundReport.class.getSimpleName());
	final SimpleDateFormat dateSDF = new SimpleDateFormat("MM/dd/yyyy");

	@Override
	public Object run(Object[] args, TransformContext tc) throws TransformException {

		Row row;
		Cell cell;
		
		// Keeps only the newest 100 rows in memory and streams older rows to temporary files,
		// which is why dispose has to run before returning.
		SXSSFWorkbook wb = new SXSSFWorkbook(100);   
		SXSSFSheet sheet = wb.createSheet();
	    
	    
	    //Title Header
		row = sheet.createRow(0);     
       	cell = row.createCell(0);
       	// Each title line is merged across columns 0 to 3 so its text spans the first four
       	// columns.
       	sheet.addMergedRegion(new CellRangeAddress(0, 0,0, 3));
       	cell.setCellValue("REPORTE SEMANAL DE COMPENSACIÓN MULTILATERAL NETA DIARIA");
        
        row = sheet.createRow(1);
       	cell = row.createCell(0);			       		
       	sheet.addMergedRegion(new CellRangeAddress(1, 1,0, 3));
       	cell.setCellValue("Entidad Compensadora: EXAMPLE CLEARING S.A");
       	
       	row = sheet.createRow(2);
       	cell = row.createCell(0);
       	sheet.addMergedRegion(new CellRangeAddress(2, 2,0, 3));
       	cell.setCellValue("NIT: 000.000.000-0");
       	
       	row = sheet.createRow(3);
       	cell = row.createCell(0);
       	sheet.addMergedRegion(new CellRangeAddress(3, 3,0, 3));
       	String reportTime = null;
       	// Row 3 gets the report time only when the first argument is a DataObject; otherwise it
       	// stays empty.
       	if (args.length>0 && args[0] instanceof DataObject){
       		reportTime = String.valueOf(((DataObject)args[0]).getField("reporttime"));
    	   	logger.trace("reporttime"+reportTime);
    	   	cell.setCellValue(reportTime);
       	}
       	
      	row = sheet.createRow(4);
      	cell = row.createCell(0);
      	sheet.addMergedRegion(new CellRangeAddress(4, 4,0, 3));
      	String reportStart = null, reportEnd = null;
      	
      	DataObject reportData = null;
       	if (args.length>0 && args[0] instanceof DataObject){
       		logger.trace("Data Object exists");
       		reportData = (DataObject) args[0];
       		reportStart = String.valueOf(reportData.getField("reportStart"));
       		reportEnd = String.valueOf(reportData.getField("reportEnd"));
       	}
       	// The period text and the widths are set for any non-empty argument array, even when the
       	// first argument is not a DataObject and both dates are still null.
       	if (args.length>0){
       	cell.setCellValue("Periodo Reportado: del "+reportStart+" al "+reportEnd);
       	
       	// set default column width
     	sheet.setColumnWidth(0,4500);
       	sheet.setColumnWidth(1,4500);
       	sheet.setColumnWidth(2,4500);
       	sheet.setColumnWidth(3,4500);
       	sheet.setColumnWidth(4,4500);
       	}
     
       	
       	if (reportData != null) {
		
		// Rows are grouped only by adjacency: a change of partyName starts a new row, so one
		// party's records must arrive together or that party gets a second row.
		DataObjectSection dataObjSecObj = reportData.getSection("party");
       	logger.info("dataObjSecObj.size() "+dataObjSecObj.size());
       	
       	// dateFilterLen is only logged; it does not bound the loop.
       	int columnLen = (Integer) reportData.getField("dateFilterLen"); int columnEnd=0;
       	logger.trace("columnEnd "+columnLen);
        
       	// Row 6 carries the dates, row 7 the debit and credit labels, and row 8 the first party.
       	Row row0 = sheet.createRow(6);
       	Row row1 = sheet.createRow(7);
       	
       	cell = row0.createCell(0);
    	cell.setCellValue("");
    	
       	int recordCount = 0; 
       	int skipSpace = 0;
       	String partyName = null;
       	Row row2 = sheet.createRow(8);
    	
    	String debtValue = null, creditValue= null;
    	String lastPartyName = null;
       	
       	// The label spans rows 6-7 and columns 0-2, matching the merged name cell on each party
       	// row.
       	sheet.addMergedRegion(new CellRangeAddress(6, 7,0, 2));
       	cell = row0.createCell(0);
       	cell.setCellValue("ENTIDAD AFILIADA");
       	
     //create cell style
        CellStyle cellStyle = wb.createCellStyle();
        cellStyle.setAlignment(HorizontalAlignment.RIGHT); //right align

        
       	for (Iterator iterator = dataObjSecObj.iterator(); iterator.hasNext();) {
       		DataObject dataObj = (DataObject) iterator.next();

   			// The first record fills the existing rows 7 and 8 instead of creating a row.
   			// getLastCellNum returns the last index plus one, so after cell 0 it is 1 and +1
   			// creates cell 2. Column 1 stays empty inside the merge, and the next free column is
   			// 3.
   			if(recordCount == 0){
   				cell = row1.createCell(0);
   				cell.setCellValue("ENTIDAD AFILIADA");
   				cell = row1.createCell(row1.getLastCellNum()+1);
   				cell.setCellValue("");
   				cell = row2.createCell(0);
   				partyName = String.valueOf(dataObj.getField("partyName"));
   				lastPartyName = partyName;
   				cell.setCellValue(partyName);
   				
   				cell = row2.createCell(row2.getLastCellNum()+1);
   				cell.setCellValue("");
   				sheet.addMergedRegion(new CellRangeAddress(sheet.getLastRowNum(), sheet.getLastRowNum(), 0, 2));

   			} else{
   				partyName = String.valueOf(dataObj.getField("partyName"));
   			}

   			//a new party starts a new row
   			if(!partyName.equals(lastPartyName)){
   				lastPartyName = partyName;
   				skipSpace = 0;
   			}
   			
   			if(recordCount!=0){
   				if(skipSpace == 0){
   					// A new party row repeats the first-record layout (cells 0 and 2, merged 0-2)
   					// one row below the last.
   					row2 = sheet.createRow(sheet.getLastRowNum()+1);
   					row2.createCell(0).setCellValue(partyName);
   					row2.createCell(row2.getLastCellNum()+1).setCellValue("");
   					sheet.addMergedRegion(new CellRangeAddress(sheet.getLastRowNum(), sheet.getLastRowNum(), 0, 2));
   				}
   			}
   			
   			// The date goes in the column this record's debit will use, e.g. 3 for a party's first
   			// record and 5 for its second.
   			cell = row0.createCell(row2.getLastCellNum());
   			cell.setCellValue((String)dataObj.getField("reportDate")); // date column(String)

   			//add merged column dates
   			if(columnEnd < 16383){
	   			if(recordCount == 0)
	   				columnEnd = 3;
	   			
	   			sheet.addMergedRegion(new CellRangeAddress(6, 6,columnEnd, columnEnd+1));
   			}

   			//End add merged column dates   	
			cell = row1.createCell(row2.getLastCellNum());
			cell.setCellValue("Débitos");

			cell = row1.createCell(row2.getLastCellNum()+1);
			cell.setCellValue("Créditos");

			// A null field becomes a blank cell, so the credit still lands one column to the right
			// of the debit.
			debtValue = dataObj.getField("debtValue")!=null?String.valueOf(dataObj.getField("debtValue")):null;
			creditValue = dataObj.getField("creditValue")!=null?String.valueOf(dataObj.getField("creditValue")):null;
			
			if(debtValue!=null){
				cell = row2.createCell(row2.getLastCellNum());
				// Rows whose party name starts with the total label are written without the $
				// prefix.
				String dbValue = (partyName.startsWith("SUMATORIA DEL TOTAL")) ?debtValue: "$"+debtValue;
				cell.setCellValue(dbValue);

	            // getLastCellNum minus one is the cell just created; it gets right alignment and a
	            // width of 4000.
	            row2.getCell(row2.getLastCellNum()-1).setCellStyle(cellStyle);

	            sheet.setColumnWidth(row2.getLastCellNum()-1, 4000);
			}
			else {
				cell = row2.createCell(row2.getLastCellNum());
				cell.setBlank();

				row2.getCell(row2.getLastCellNum()-1).setCellStyle(cellStyle);
				sheet.setColumnWidth(row2.getLastCellNum()-1, 4000);
			}
			
			if(creditValue!=null){
				cell = row2.createCell(row2.getLastCellNum());
				String crValue = (partyName.startsWith("SUMATORIA DEL TOTAL")) ?creditValue: "$"+creditValue;
				cell.setCellValue(crValue);

	            row2.getCell(row2.getLastCellNum()-1).setCellStyle(cellStyle);
	            sheet.setColumnWidth(row2.getLastCellNum()-1, 4000);
			}
			else {
				cell = row2.createCell(row2.getLastCellNum());
				cell.setBlank();

				row2.getCell(row2.getLastCellNum()-1).setCellStyle(cellStyle);
				sheet.setColumnWidth(row2.getLastCellNum()-1, 4000);
			}

			// A height of -1 returns the row to the default height.
			row2.setHeight((short) -1);

   			// Example: party A with two records fills row 8, columns 3-6. A following party B
   			// record finds skipSpace reset to 0 and starts row 9 at column 3.
   			recordCount++;
   			skipSpace++;
   			columnEnd = columnEnd + 2; 			
      			
		} 	
       	
       	//freeze panes
       	sheet.createFreezePane(0,8);
       	}
       	
        // create a new instance of our writable stream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //  write output stream to our stream
        try {
	        // A write failure reaches the caller, after the temporary files are removed.
	        wb.write(baos);
        } catch (IOException e) {
			logger.error("IOException 1 : \r\n"+e.getLocalizedMessage()+"\r\n"+e.getMessage()+"\r\n");
			wb.dispose();
			throw new TransformException("The report could not be written", e);
	   	}
        try {
			baos.flush();
			baos.close();
        } catch (IOException e) {
			logger.error("IOException 2 : \r\n"+e.getLocalizedMessage()+"\r\n"+e.getMessage()+"\r\n");
	   	}
        // Removes the streaming temporary files after a successful write; the failure path
        // disposes before throwing.
        wb.dispose();
        return baos.toByteArray();						
        
		
		}
}
