package com.bygf.io;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Writes tables to an Excel (.xls) workbook.
 */
public class ExcelOperator {

    private String fileName;

    public ExcelOperator(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Writes one sheet per name in names, with one row per inner list of datas.get(name). Returns
     * the message to show: success, or the reason of the failure.
     */
    public String exportOut(Map<String, List> datas, List<String> names) {
        try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(fileName)) {
            for (String name : names) {
                Sheet sheet = workbook.createSheet(name);
                List<List> rows = datas.get(name);
                for (int i = 0; i < rows.size(); i++) {
                    Row row = sheet.createRow(i);
                    List values = rows.get(i);
                    for (int j = 0; j < values.size(); j++) {
                        Object value = values.get(j);
                        Cell cell = row.createCell(j);
                        if (value instanceof Number) {
                            cell.setCellValue(((Number) value).doubleValue());
                        } else if (value != null) {
                            cell.setCellValue(value.toString());
                        }
                    }
                }
            }
            workbook.write(out);
            return "导出成功！文件：" + fileName;
        } catch (Exception e) {
            return "导出失败：" + e.getMessage();
        }
    }
}
