/*
 * Generates the ACH refund spreadsheets in Spanish and US English from one JSON report, then reads
 * the first sheet back with POI and checks cell text at fixed rows and columns. The last party's
 * name is a parameter, so the same data tests how each report treats its own total label versus an
 * ordinary party. A third test interleaves two builds on separate threads.
 */
package com.fentania.volante.excel.ach;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.concurrent.FutureTask;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.handler.IInvokable;

import standin.Invoker;
import standin.Json;

class ACHRefundReportTest {
	/**
	 * Parties fill rows from 8 on, with the %s party last at row 10. With dateFilterLen 2, each
	 * date takes a debit and a credit column from column 3, so Bank A's 12/15 debit lands in
	 * column 5.
	 */
	static final String REPORT = "{\"reporttime\":\"2026-12-17 10:00\",\"reportStart\":\"12/14/2026\",\"reportEnd\":\"12/18/2026\",\"dateFilterLen\":2,"
			+ "\"party\":[{\"partyName\":\"Bank A\",\"reportDate\":\"12/14/2026\",\"debtValue\":\"100.00\",\"creditValue\":\"40.00\"},"
			+ "{\"partyName\":\"Bank A\",\"reportDate\":\"12/15/2026\",\"debtValue\":\"5.00\"},"
			+ "{\"partyName\":\"Bank B\",\"reportDate\":\"12/14/2026\",\"debtValue\":\"40.00\",\"creditValue\":\"100.00\"},"
			+ "{\"partyName\":\"%s\",\"reportDate\":\"12/14/2026\",\"debtValue\":\"140.00\",\"creditValue\":\"140.00\"}]}";

	/**
	 * Runs the report class through Invoker with the formatted JSON as its single string argument,
	 * then opens the returned xlsx bytes.
	 */
	static Sheet report(Class<?> type, String total) throws Exception {
		byte[] xlsx = (byte[]) Invoker.invoke(type.getName(), new String[] { String.format(REPORT, total) }, new TransformContextImpl());
		return new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheetAt(0);
	}

	static String cell(Sheet sheet, int row, int column) {
		return sheet.getRow(row).getCell(column).getStringCellValue();
	}

	@Test
	void spanishReportHoldsEachPartyWithItsDebitsAndCredits() throws Exception {
		Sheet sheet = report(ACHRefundReport.class, "SUMATORIA DEL TOTAL");
		assertEquals("Periodo Reportado: del 12/14/2026 al 12/18/2026", cell(sheet, 4, 0));
		assertEquals("Débitos", cell(sheet, 7, 3));
		assertEquals("Bank A", cell(sheet, 8, 0));
		assertEquals("$100.00", cell(sheet, 8, 3));
		assertEquals("$40.00", cell(sheet, 8, 4));
		assertEquals("$5.00", cell(sheet, 8, 5));
		// Bank A has no 12/15 credit, so the cell exists but is empty.
		assertEquals("", cell(sheet, 8, 6));
		assertEquals("Bank B", cell(sheet, 9, 0));
		assertEquals("$100.00", cell(sheet, 9, 4));
		// the total row carries its amounts without the currency sign
		assertEquals("SUMATORIA DEL TOTAL", cell(sheet, 10, 0));
		assertEquals("140.00", cell(sheet, 10, 3));
	}

	@Test
	void englishReportKeepsTheSignOnAnyOtherTotalLabel() throws Exception {
		Sheet sheet = report(ACHRefundReportUS.class, "SUMMATION OF THE TOTAL");
		assertEquals("Reported Period: From 12/14/2026 to 12/18/2026", cell(sheet, 4, 0));
		assertEquals("Credits", cell(sheet, 7, 4));
		assertEquals("140.00", cell(sheet, 10, 4));
		// The US report recognises only its English label; the Spanish one is an ordinary party
		// there and keeps the sign.
		assertEquals("$140.00", cell(report(ACHRefundReportUS.class, "SUMATORIA DEL TOTAL"), 10, 4));
	}

	@Test
	void aReportBuiltWhileAnotherRunsKeepsItsOwnRows() throws Exception {
		for (Class<?> type : new Class<?>[] { ACHRefundReport.class, ACHRefundReportUS.class }) {
			DataObject first = new DataObjectImpl() {
				@Override
				public Object getField(String name) {
					if (name.equals("dateFilterLen")) {
						// another report is built from start to end on another thread meanwhile
						FutureTask<Sheet> other = new FutureTask<>(() -> report(type, "Bank C"));
						new Thread(other).start();
						try {
							// get() blocks, so the whole other report is built during the first
							// report's read of dateFilterLen; its Bank C is an ordinary party at
							// row 10.
							assertEquals("Bank C", cell(other.get(), 10, 0));
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
					return super.getField(name);
				}
			};
			// The parsed JSON is copied field by field into the overriding object. Run is then
			// called directly rather than through Invoker, which would parse a fresh object and
			// skip the getField hook.
			DataObject fields = (DataObject) Json.parse(String.format(REPORT, "Bank D"));
			for (int i = 0; i < fields.getFieldCount(); i++) {
				first.setField(fields.getFieldName(i), fields.getField(i));
			}
			byte[] xlsx = (byte[]) ((IInvokable) type.getDeclaredConstructor().newInstance()).run(new Object[] { first }, new TransformContextImpl());
			assertEquals("Bank D", cell(new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheetAt(0), 10, 0));
		}
	}
}
