package com.coder.department.serviceImpl;

import com.coder.department.model.DepartmentEntity;
import com.coder.department.model.SaveDepartmentResponse;
import com.coder.department.repository.DepartmentRepository;
import com.coder.department.service.DepartmentService;

import java.io.InputStream;
import java.time.Year;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;

import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Department CRUD, bulk save and Excel import. New ids take the form DEP/{year}/NNN and are
 * numbered on from the highest id found for the current year.
 */
@Slf4j
@Service
@NoArgsConstructor
public class DepartmentServiceImpl implements DepartmentService {

    @Autowired
    private DepartmentRepository departmentRepository;

    /**
     * This methode is Used Get Single Department
     *
     * @return DepartmentEntity of one department
     */
    @Override
    public DepartmentEntity getSingalDepartment(String departmentId) {
        // A missing id raises NoSuchElementException, which the controller answers with 404, instead of
        // returning null.
        Optional<DepartmentEntity> departmentOp = departmentRepository.findById(departmentId);
        if (departmentOp.isEmpty()) {
            throw new NoSuchElementException("Department Not Exist !");
        }
        return departmentOp.get();
    }

    /**
     * This methode is Used Get All Department
     *
     * @return List<DepartmentEntity> of all department
     */
    @Override
    public List<DepartmentEntity> fetchAllDepartment() {
        return departmentRepository.findAll();
    }

    /**
     * this method is Used Department Update
     *
     * @param departmentId
     * @return DepartmentEntity for Department Update saveAndFlush
     */
    @Override
    public DepartmentEntity update(String departmentId, DepartmentEntity departmentEntity) {
        Optional<DepartmentEntity> departmentOp = departmentRepository.findById(departmentId);
        if (departmentOp.isEmpty()) {
            throw new NoSuchElementException("This Department Records Not Exist !");
        }
        // Every field below is overwritten, so a null in the request clears the stored value. The
        // id always stays the one from the path.
        DepartmentEntity departmentDb = departmentOp.get();
        departmentDb.setDepartmentName(departmentEntity.getDepartmentName());
        departmentDb.setDepartmentPhone(departmentEntity.getDepartmentPhone());
        departmentDb.setDepartmentCreateDate(departmentEntity.getDepartmentCreateDate());
        departmentDb.setDepartmentCurrentEmployee(departmentEntity.getDepartmentCurrentEmployee());
        departmentDb.setLoginId(departmentEntity.getLoginId());
        departmentDb.setStatus(departmentEntity.getStatus());
        return departmentRepository.saveAndFlush(departmentDb);
    }

    /**
     * this methode is Used Fetch All Department of this login Company
     *
     * @param headCompanyId
     * @return List<DepartmentEntity> of This HeadCompanyId
     */
    @Override
    public List<DepartmentEntity> fetchAllDepartmentByCompany(String headCompanyId) {
        List<DepartmentEntity> result = departmentRepository.findAllByLoginId(headCompanyId);
        return result;
    }

    /**
     * this methode is Used Department Save All Data
     *
     * @param department
     * @return SaveDepartmentResponse (List<DepartmentEntity> for save , List<string> for dublicate message)
     */
    @Override
    public SaveDepartmentResponse saveAllDepartment(List<DepartmentEntity> department) {
        String prefix = "DEP";
        // The year comes from the system clock at call time, so ids for a new year start again at
        // 001.
        int currentYear = Year.now().getValue();
        String idPrefix = prefix + "/" + currentYear + "/";
        List<DepartmentEntity> saveToDepartment = new ArrayList<>();
        List<String> dublicateMessages = new ArrayList<>();
        // Names kept from this list, compared without case as the database compares them.
        Set<String> listedNames = new TreeSet<>(Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));
        List<String> existingIds = departmentRepository.findTopByPrefix(idPrefix);
        int nextNumber = 1;
        if (!existingIds.isEmpty()) {
            // Only the first element is read, and it is treated as the latest id. An id without
            // exactly three slash parts, or with a non-numeric tail, leaves numbering at 1. For
            // example, "DEP/<year>/007" gives 8.
            String latestId = existingIds.get(0);
            String[] parts = latestId.split("/");
            if (parts.length == 3) {
                try {
                    nextNumber = Integer.parseInt(parts[2]) + 1;
                } catch (NumberFormatException e) {
                    nextNumber = 1;
                }
            }
        }
        for (DepartmentEntity d : department) {
            // The name is checked against stored rows and against names kept earlier in this list,
            // because nothing is saved until saveAll.
            Optional<DepartmentEntity> exists = this.departmentRepository.findByDepartmentName(d.getDepartmentName());
            if (exists.isPresent() || !listedNames.add(d.getDepartmentName())) {
                dublicateMessages.add("Already Create this Department: " + d.getDepartmentName());
                continue;
            }
            // Numbers are taken only by entries that are kept, so skipped duplicates leave no
            // gaps. The format pads to three digits: 8 becomes "008", and 1000 prints as is.
            String formattedNumber = String.format("%03d", nextNumber++);
            d.setDepartmentId(idPrefix + formattedNumber);
            saveToDepartment.add(d);
        }
        // One batch save after the loop. If every entry is a duplicate, an empty list is passed.
        List<DepartmentEntity> saved = this.departmentRepository.saveAll(saveToDepartment);
        SaveDepartmentResponse response = new SaveDepartmentResponse();
        response.setSaveDepartment(saved);
        response.setDublicateMessages(dublicateMessages);
        return response;
    }

    /**
     * this methode is Used Delete Multiple record of Department
     *
     * @param departmentId
     * @return boolean type deleted This Department Id Record
     */
    @Override
    public boolean deleteMultipleDepartments(List<String> departmentId) {
        // Returns true without checking that any of the ids existed.
        this.departmentRepository.deleteAllById(departmentId);
        return true;
    }

    /**
     * Imports departments from the first sheet of an xlsx file. The first row holds the
     * column headers (matched case-insensitively); each non-empty row with a department
     * name is saved under the next DEP/{year}/NNN id.
     *
     * @param file uploaded Excel file
     * @return List<DepartmentEntity> of saved departments
     */
    @Transactional
    public List<DepartmentEntity> importFromExcel(MultipartFile file) throws Exception {
        List<DepartmentEntity> saved = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // Try-with-resources closes the workbook and the stream even when parsing throws.
        // XSSFWorkbook reads only the xlsx format.
        try (InputStream is = file.getInputStream(); Workbook workbook = new XSSFWorkbook(is)) {
            Sheet sheet = workbook.getSheetAt(0);
            if (sheet == null) return saved;
            Iterator<Row> rowIt = sheet.iterator();
            // An empty sheet returns an empty list and never touches the repository.
            if (!rowIt.hasNext()) return saved;
            Row header = rowIt.next();
            Map<String, Integer> colIndex = new HashMap<>();
            for (Cell cell : header) {
                // Headers are trimmed and lowercased. If a header repeats, the later column
                // replaces the earlier one.
                String h = Optional.ofNullable(getCellString(cell)).map(String::trim).map(String::toLowerCase).orElse("");
                if (!h.isEmpty()) colIndex.put(h, cell.getColumnIndex());
            }
            String year = String.valueOf(Year.now().getValue());
            String prefix = "DEP/" + year + "/%";
            String maxId = departmentRepository.findMaxDepartmentIdByPrefix(prefix);
            int seqStart = 0;
            if (maxId != null && !maxId.isBlank()) {
                String[] parts = maxId.split("/");
                try {
                    // A non-numeric last part leaves seqStart at 0, so the first row gets 001. For
                    // example, "DEP/<year>/012" makes the next row 013.
                    seqStart = Integer.parseInt(parts[parts.length - 1]);
                } catch (NumberFormatException ignored) {
                }
            }
            while (rowIt.hasNext()) {
                Row r = rowIt.next();
                if (isRowEmpty(r)) continue;
                String departmentName = getCellValueByHeader(r, colIndex, "Department Name");
                String departmentPhone = getCellValueByHeader(r, colIndex, "Department Phone");
                String departmentCreatedDate = getCellValueByHeader(r, colIndex, "Created Date");
                // Falls back to a second header spelling for the created date.
                if (departmentCreatedDate == null)
                    departmentCreatedDate = getCellValueByHeader(r, colIndex, "departmentCreatedDate");
                String departmentCurrentEmployee = getCellValueByHeader(r, colIndex, "Current Employee");
                String loginId = getCellValueByHeader(r, colIndex, "Login Id");
                String status = getCellValueByHeader(r, colIndex, "Status");
                // Rows without a name are skipped before the increment, so they use up no number.
                if (departmentName == null || departmentName.isBlank()) {
                    continue;
                }
                // A name already stored, by an earlier row of this file too, is skipped the same way.
                if (departmentRepository.findByDepartmentName(departmentName).isPresent()) {
                    continue;
                }
                seqStart++;
                String newDepId = String.format("DEP/%s/%03d", year, seqStart);
                DepartmentEntity e = new DepartmentEntity();
                e.setDepartmentId(newDepId);
                e.setDepartmentName(departmentName);
                e.setDepartmentPhone(departmentPhone);
                e.setDepartmentCreateDate(departmentCreatedDate);
                e.setDepartmentCurrentEmployee(departmentCurrentEmployee);
                e.setLoginId(loginId);
                e.setStatus(status);
                // Each row is saved on its own inside the transaction. A RuntimeException on a
                // later row rolls back the earlier ones, but checked exceptions do not by default.
                saved.add(departmentRepository.save(e));
            }
        }
        return saved;
    }

    private static String getCellValueByHeader(Row row, Map<String, Integer> map, String headerName) {
        // The requested name is lowercased to match the header keys. A missing column yields null
        // rather than an error.
        Integer idx = map.get(headerName.toLowerCase());
        if (idx == null) return null;
        return getCellString(row.getCell(idx));
    }

    private static String getCellString(Cell cell) {
        if (cell == null) return null;
        return switch (cell.getCellType()) {
            case STRING -> cell.getStringCellValue();
            case NUMERIC -> {
                if (DateUtil.isCellDateFormatted(cell)) {
                    // Date-formatted numbers become ISO text such as 2020-01-31.
                    yield cell.getLocalDateTimeCellValue().toLocalDate().toString();
                } else {
                    // whole numbers are written without a decimal part
                    double d = cell.getNumericCellValue();
                    // 5.0 gives "5" and 5.5 gives "5.5".
                    yield (d == Math.floor(d)) ? String.valueOf((long) d) : String.valueOf(d);
                }
            }
            case BOOLEAN -> String.valueOf(cell.getBooleanCellValue());
            case FORMULA -> {
                try {
                    // A numeric cached result makes this throw, so the numeric value is used
                    // instead. It keeps its decimal part, giving "5.0".
                    yield cell.getStringCellValue();
                } catch (Exception e) {
                    yield String.valueOf(cell.getNumericCellValue());
                }
            }
            // Blank and error cells give null, so isRowEmpty treats them as empty.
            default -> null;
        };
    }

    private static boolean isRowEmpty(Row row) {
        for (Cell c : row) {
            String s = getCellString(c);
            if (s != null && !s.trim().isEmpty()) return false;
        }
        return true;
    }

}
