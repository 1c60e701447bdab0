/*
 * Stores departments and gives each new one an id of the form DEP/year/nnn. saveAllDepartment and
 * importFromExcel both ask the repository for the highest id already used this year and continue
 * numbering after it. Both skip names that are already stored. The batch save also drops names
 * repeated within its own list. The Excel import maps columns by header text through getCellString
 * and getCellValueByHeader and saves row by row inside one transaction. The remaining methods pass
 * straight through to repository find, save and delete calls.
 */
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

@Slf4j
@Service
@NoArgsConstructor
public class DepartmentServiceImpl implements DepartmentService {

	@Autowired
	private DepartmentRepository departmentRepository;

	@Override
	public DepartmentEntity getSingalDepartment(String departmentId) {
		// A missing id raises NoSuchElementException, which the controller answers with 404; never null.
		Optional<DepartmentEntity> departmentOp = departmentRepository.findById(departmentId);
		if (departmentOp.isEmpty()) {
			throw new NoSuchElementException("Department Not Exist !");
		}
		return departmentOp.get();
	}

	@Override
	public List<DepartmentEntity> fetchAllDepartment() {
		return departmentRepository.findAll();
	}

	/**
	 * Six fields are copied from the request onto the stored row, so a null in the request
	 * overwrites the stored value; the id is kept, and saveAndFlush writes the change at once.
	 */
	@Override
	public DepartmentEntity update(String departmentId, DepartmentEntity departmentEntity) {
		Optional<DepartmentEntity> departmentOp = departmentRepository.findById(departmentId);
		if (departmentOp.isEmpty()) {
			throw new NoSuchElementException("This Department Records Not Exist !");
		}
		DepartmentEntity departmentDb = departmentOp.get();
		departmentDb.setDepartmentName(departmentEntity.getDepartmentName());
		departmentDb.setDepartmentPhone(departmentEntity.getDepartmentPhone());
		departmentDb.setDepartmentCreateDate(departmentEntity.getDepartmentCreateDate());
		departmentDb.setDepartmentCurrentEmployee(departmentEntity.getDepartmentCurrentEmployee());
		departmentDb.setLoginId(departmentEntity.getLoginId());
		departmentDb.setStatus(departmentEntity.getStatus());

		return departmentRepository.saveAndFlush(departmentDb);
	}

	@Override
	public List<DepartmentEntity> fetchAllDepartmentByCompany(String headCompanyId) {
		return departmentRepository.findAllByLoginId(headCompanyId);
	}

	/**
	 * Example: if the highest id this year ends in 007 and the list is A, a, B with none of them
	 * stored, then A gets 008, a is reported as a duplicate because names compare without case,
	 * and B gets 009.
	 */
	@Override
	public SaveDepartmentResponse saveAllDepartment(List<DepartmentEntity> departments) {

		String prefix = "DEP";
		int currentYear = Year.now().getValue();
		// The trailing slash makes the LIKE prefix match only this year's ids, never a number
		// written directly after the year.
		String idPrefix = prefix + "/" + currentYear + "/";

		List<DepartmentEntity> saveToDepartment = new ArrayList<>();
		List<String> dublicateMessages = new ArrayList<>();
		// Names kept from this list, compared without case as the database compares them.
		Set<String> listedNames = new TreeSet<>(Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER));

		// Get latest ID of this year
		List<String> existingIds = departmentRepository.findTopByPrefix(idPrefix);
		int nextNumber = 1;

		if (!existingIds.isEmpty()) {
			String latestId = existingIds.get(0); // First in descending order
			String[] parts = latestId.split("/");
			// An id that does not split into exactly three parts, or whose last part is not a
			// number, restarts numbering at 1.
			if (parts.length == 3) {
				try {
					nextNumber = Integer.parseInt(parts[2]) + 1;
				} catch (NumberFormatException e) {
					nextNumber = 1;
				}
			}
		}

		for (DepartmentEntity d : departments) {
			// Names are checked against stored rows and against names kept earlier in the same list.
			Optional<DepartmentEntity> exists = departmentRepository.findByDepartmentName(d.getDepartmentName());

			// Short-circuit: a name already stored is reported without being added to listedNames,
			// and nextNumber advances only for kept entries, so skips leave no gaps.
			if (exists.isPresent() || !listedNames.add(d.getDepartmentName())) {
				dublicateMessages.add("Already Create this Department: " + d.getDepartmentName());
				continue;
			}

			// The format pads to three digits, giving 001 to 999; from 1000 on, the number simply
			// prints with more digits.
			String formattedNumber = String.format("%03d", nextNumber++);
			d.setDepartmentId(idPrefix + formattedNumber);
			saveToDepartment.add(d);
		}

		List<DepartmentEntity> saved = departmentRepository.saveAll(saveToDepartment);

		SaveDepartmentResponse response = new SaveDepartmentResponse();
		response.setSaveDepartment(saved);
		response.setDublicateMessages(dublicateMessages);
		return response;
	}

	@Override
	public boolean deleteMultipleDepartments(List<String> departmentId) {
		departmentRepository.deleteAllById(departmentId);
		return true;

	}

	/**
	 * The first sheet's first row is read as headers; each later row with a name becomes a new
	 * department. The method returns the saved entities and an empty list when the sheet has no
	 * rows.
	 */
	@Transactional
	public List<DepartmentEntity> importFromExcel(MultipartFile file) throws Exception {

		List<DepartmentEntity> saved = new ArrayList<>();
		List<String> skippedKeys = new ArrayList<>();

		try (InputStream is = file.getInputStream(); Workbook workbook = new XSSFWorkbook(is)) {
			Sheet sheet = workbook.getSheetAt(0);
			if (sheet == null)
				return saved;

			Iterator<Row> rowIt = sheet.iterator();
			if (!rowIt.hasNext())
				return saved;

			Row header = rowIt.next();

			// find header mapping
			Map<String, Integer> colIndex = new HashMap<>();
			// Header text is trimmed and lower-cased so that lookups such as "Department Name"
			// match regardless of case; if two columns share a header, the later one wins.
			for (Cell cell : header) {
				String h = Optional.ofNullable(getCellString(cell)).map(String::trim).map(String::toLowerCase)
						.orElse("");
				if (!h.isEmpty())
					colIndex.put(h, cell.getColumnIndex());
			}

			String year = String.valueOf(Year.now().getValue());
			// The trailing % is needed because the native query passes its parameter to LIKE
			// unchanged.
			String prefix = "DEP/" + year + "/%";

			// find current max sequence for this year prefix
			String maxId = departmentRepository.findMaxDepartmentIdByPrefix(prefix);
			// parse max seq
			int seqStart = 0;
			// seqStart holds the last number in use: a max id ending in 012 makes the first
			// imported row 013, and no stored id this year starts from 001.
			if (maxId != null && !maxId.isBlank()) {
				String[] parts = maxId.split("/");
				try {
					seqStart = Integer.parseInt(parts[parts.length - 1]);
				} catch (NumberFormatException ignored) {
					// keep starting from 0
				}
			}

			while (rowIt.hasNext()) {
				Row r = rowIt.next();
				if (isRowEmpty(r))
					continue;

				String departmentName = getCellValueByHeader(r, colIndex, "Department Name");
				String departmentPhone = getCellValueByHeader(r, colIndex, "Department Phone");
				String departmentCreatedDate = getCellValueByHeader(r, colIndex, "Created Date");
				// A column headed departmentCreatedDate is accepted when no Created Date column
				// exists or that cell is empty.
				if (departmentCreatedDate == null)
					departmentCreatedDate = getCellValueByHeader(r, colIndex, "departmentCreatedDate");

				String departmentCurrentEmployee = getCellValueByHeader(r, colIndex, "Current Employee");
				String loginId = getCellValueByHeader(r, colIndex, "Login Id");
				String status = getCellValueByHeader(r, colIndex, "Status");

				// Rows without a name are skipped silently and use up no sequence number.
				if (departmentName == null || departmentName.isBlank())
					continue;
				// A name already stored, by an earlier row of this file too, is skipped the same way.
				if (departmentRepository.findByDepartmentName(departmentName).isPresent()) {
					skippedKeys.add(departmentName);
					continue;
				}

				// generate id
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

				// Rows are saved one at a time inside the transaction; a RuntimeException rolls back
				// every row saved earlier.
				saved.add(departmentRepository.save(e));
			}
		}
		return saved;
	}

	/**
	 * Returns null both when the header is absent from the sheet and when this row has no cell in
	 * that column; the lookup key is lower-cased to match the map's keys.
	 */
	private static String getCellValueByHeader(Row row, Map<String, Integer> map, String headerName) {
		Integer idx = map.get(headerName.toLowerCase());
		if (idx == null)
			return null;
		return getCellString(row.getCell(idx));
	}

	/**
	 * Turns any cell into text: date-formatted numbers become yyyy-MM-dd, whole numbers lose the
	 * fraction (42.0 gives "42", 4.5 stays "4.5"), and booleans become "true" or "false"; blank
	 * and error cells give null.
	 */
	private static String getCellString(Cell cell) {
		if (cell == null)
			return null;
		switch (cell.getCellType()) {
		case STRING:
			return cell.getStringCellValue();
		case NUMERIC:
			// handle date as LocalDate string
			if (DateUtil.isCellDateFormatted(cell)) {
				return cell.getLocalDateTimeCellValue().toLocalDate().toString();
			}
			double d = cell.getNumericCellValue();
			return (d == Math.floor(d)) ? String.valueOf((long) d) : String.valueOf(d);
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		case FORMULA:
			// POI throws when a formula's cached result is not text, so numeric results fall back
			// to the raw double and keep its form, such as "5.0".
			try {
				return cell.getStringCellValue();
			} catch (Exception ex) {
				return String.valueOf(cell.getNumericCellValue());
			}
		default:
			return null;
		}
	}

	/**
	 * Only cells present in the row are checked; a row holding nothing but blanks or whitespace
	 * counts as empty.
	 */
	private static boolean isRowEmpty(Row row) {
		for (Cell c : row) {
			String s = getCellString(c);
			if (s != null && !s.trim().isEmpty())
				return false;
		}
		return true;
	}

}
