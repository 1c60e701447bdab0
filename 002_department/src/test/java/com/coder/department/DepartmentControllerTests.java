/*
 * Drives the department REST endpoints through MockMvc. Each test seeds rows directly through
 * DepartmentRepository or creates them through the API, then checks both the JSON response and
 * what the repository holds. Expected ids follow DEP/<current year>/<three-digit sequence>, so the
 * tests check numbering by exact id. The import test builds an XLSX workbook in memory with Apache
 * POI and uploads it as a multipart file. It covers header matching, cell-type conversion, skipped
 * rows and bad uploads.
 */
package com.coder.department;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.coder.department.model.DepartmentEntity;
import com.coder.department.repository.DepartmentRepository;

import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.Year;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.transaction.annotation.Transactional;

/**
 * Drives each endpoint of DepartmentController against MariaDB. Every test runs in a transaction
 * that is rolled back, and starts from an empty department_info table.
 */
@SpringBootTest
@AutoConfigureMockMvc
@Transactional
class DepartmentControllerTests {

	private static final String BASE = "/department_service";
	/**
	 * The constant is built once when the class loads and holds the year at that moment, so an
	 * assertion on DEP + "001" expects an id such as DEP/<year>/001.
	 */
	private static final String DEP = "DEP/" + Year.now().getValue() + "/";

	@Autowired
	private MockMvc mockMvc;
	@Autowired
	private DepartmentRepository departmentRepository;

	@BeforeEach
	void emptyTable() {
		// One bulk delete statement, with no per-entity removal. With no rows left, the first
		// generated id in each test is expected to end in 001.
		departmentRepository.deleteAllInBatch();
	}

	/**
	 * Seeds a row with only id, name and loginId; phone, create date, employee count and status
	 * stay null. saveAndFlush sends the insert to the database, so the controller's queries in the
	 * same transaction see the row.
	 */
	private void store(String departmentId, String departmentName, String loginId) {
		departmentRepository
				.saveAndFlush(new DepartmentEntity(departmentId, departmentName, null, null, null, loginId, null));
	}

	@Test
	void saveAllNumbersNewNamesAndReportsStoredOnes() throws Exception {
		// Sales appears twice. The first Sales gets 001 and HR gets 002, while the repeat within
		// the same request is reported in dublicateMessages and not saved.
		mockMvc.perform(post(BASE + "/saveAll").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"departmentName\":\"Sales\"},{\"departmentName\":\"HR\"},{\"departmentName\":\"Sales\"}]"))
				.andExpect(status().isOk()).andExpect(jsonPath("$.saveDepartment.length()").value(2))
				.andExpect(jsonPath("$.saveDepartment[0].departmentId").value(DEP + "001"))
				.andExpect(jsonPath("$.saveDepartment[1].departmentId").value(DEP + "002"))
				.andExpect(jsonPath("$.dublicateMessages[0]").value("Already Create this Department: Sales"));

		// The second batch is checked against stored rows. Sales already exists, so only IT is
		// saved, and its number continues the sequence at 003.
		mockMvc.perform(post(BASE + "/saveAll").contentType(MediaType.APPLICATION_JSON)
				.content("[{\"departmentName\":\"Sales\"},{\"departmentName\":\"IT\"}]")).andExpect(status().isOk())
				.andExpect(jsonPath("$.saveDepartment.length()").value(1))
				.andExpect(jsonPath("$.saveDepartment[0].departmentId").value(DEP + "003"))
				.andExpect(jsonPath("$.dublicateMessages[0]").value("Already Create this Department: Sales"));
		// Three rows in total shows that neither duplicate was written.
		assertThat(departmentRepository.count()).isEqualTo(3);
	}

	@Test
	void fetchAllReturnsEveryRow() throws Exception {
		store(DEP + "001", "Sales", null);
		store(DEP + "002", "HR", null);

		mockMvc.perform(get(BASE + "/fetch-all-department")).andExpect(status().isOk())
				.andExpect(jsonPath("$.length()").value(2))
				.andExpect(jsonPath("$[*].departmentName").value(containsInAnyOrder("Sales", "HR")));
	}

	@Test
	void fetchOneFindsTheRowAndFailsOnUnknownId() throws Exception {
		store(DEP + "001", "Sales", null);

		// Department ids contain slashes, so the id spans several path segments after
		// singal_records. An unknown suffix is expected to give 404.
		mockMvc.perform(get(BASE + "/singal_records/" + DEP + "001")).andExpect(status().isOk())
				.andExpect(jsonPath("$.departmentName").value("Sales"));
		mockMvc.perform(get(BASE + "/singal_records/" + DEP + "999")).andExpect(status().isNotFound());
	}

	@Test
	void fetchByHeadCompanyReturnsOnlyThatLoginId() throws Exception {
		store(DEP + "001", "Sales", "COM/2026/001");
		store(DEP + "002", "HR", "COM/2026/002");
		store(DEP + "003", "IT", "COM/2026/001");

		// Rows 001 and 003 share loginId COM/2026/001, so exactly those two come back. This
		// loginId also contains slashes and is passed as extra path segments.
		mockMvc.perform(get(BASE + "/fetchAllDepartmentByHeadCompany/COM/2026/001")).andExpect(status().isOk())
				.andExpect(jsonPath("$.length()").value(2))
				.andExpect(jsonPath("$[*].departmentId").value(containsInAnyOrder(DEP + "001", DEP + "003")));
	}

	@Test
	void updateOverwritesEveryFieldAndFailsOnUnknownId() throws Exception {
		// Constructor order is id, name, phone, create date, current employee count, loginId,
		// status, which the equality check below relies on.
		departmentRepository.saveAndFlush(
				new DepartmentEntity(DEP + "001", "Sales", "555-0100", "2026-01-01", "3", "COM/2026/001", "Active"));
		// The body carries a different departmentId and has no status field.
		String body = "{\"departmentId\":\"OTHER/1/1\",\"departmentName\":\"People\",\"departmentPhone\":\"555-0199\","
				+ "\"departmentCreateDate\":\"2026-12-01\",\"departmentCurrentEmployee\":\"4\",\"loginId\":\"COM/2026/002\"}";

		mockMvc.perform(put(BASE + "/update/" + DEP + "001").contentType(MediaType.APPLICATION_JSON).content(body))
				.andExpect(status().isOk()).andExpect(jsonPath("$.departmentId").value(DEP + "001"));
		// Expects the path id to win over OTHER/1/1, and status to become null because the body
		// omits it: every field is replaced, not merged.
		assertThat(departmentRepository.findById(DEP + "001")).get().isEqualTo(
				new DepartmentEntity(DEP + "001", "People", "555-0199", "2026-12-01", "4", "COM/2026/002", null));
		// Still one row, so the update did not insert a row under the body's id.
		assertThat(departmentRepository.count()).isEqualTo(1);

		mockMvc.perform(put(BASE + "/update/" + DEP + "999").contentType(MediaType.APPLICATION_JSON).content(body))
				.andExpect(status().isNotFound());
	}

	@Test
	void deleteMultipleRemovesOnlyTheListedIds() throws Exception {
		store(DEP + "001", "Sales", null);
		store(DEP + "002", "HR", null);
		store(DEP + "003", "IT", null);

		// The request body is a bare JSON array of id strings.
		mockMvc.perform(post(BASE + "/delete-multiple").contentType(MediaType.APPLICATION_JSON)
				.content("[\"" + DEP + "001\",\"" + DEP + "003\"]")).andExpect(status().isOk())
				.andExpect(content().string("Departments deleted successfully"));
		// Only 002 remains, so both listed ids were removed and the unlisted one was kept.
		assertThat(departmentRepository.findAll()).extracting(DepartmentEntity::getDepartmentId)
				.containsExactly(DEP + "002");
	}

	@Test
	void importReadsTheSheetAndRejectsBadUploads() throws Exception {
		// The highest stored suffix is 005, with 001 unused. Imported rows are expected to
		// continue at 006 rather than fill the gap, and Old also serves as an existing name for
		// the duplicate check.
		store(DEP + "002", "Old", null);
		store(DEP + "005", "Older", null);
		byte[] xlsx;
		try (Workbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = workbook.createSheet();
			// These headers differ in case and surrounding whitespace, so the importer is expected
			// to match them after trimming and ignoring case.
			String[] headers = { "  DEPARTMENT NAME ", "department phone", "Created Date", "Current Employee",
					"LOGIN id", "Status" };
			Row header = sheet.createRow(0);
			for (int i = 0; i < headers.length; i++) {
				header.createCell(i).setCellValue(headers[i]);
			}
			// With a date format applied, POI stores the value as a numeric cell shown as a date.
			// The import is expected to turn it into 2026-01-31.
			CellStyle dateStyle = workbook.createCellStyle();
			dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("dd/mm/yyyy"));
			Row finance = sheet.createRow(1);
			finance.createCell(0).setCellValue("Finance");
			// Numeric cells: the phone 5550300 and the count 12 are expected back as the strings
			// "5550300" and "12", with no decimal part.
			finance.createCell(1).setCellValue(5550300);
			finance.createCell(2).setCellValue(LocalDate.of(2026, 1, 31));
			finance.getCell(2).setCellStyle(dateStyle);
			finance.createCell(3).setCellValue(12);
			finance.createCell(4).setCellValue("COM/2026/001");
			finance.createCell(5).setCellValue("Active");
			// Rows 2 to 6 exercise skipping: a whitespace-only name, a row with no name cell,
			// Legal, Old which is already stored, and Legal repeated within the sheet.
			sheet.createRow(2).createCell(0).setCellValue("   ");
			sheet.createRow(3).createCell(1).setCellValue("555-0400");
			sheet.createRow(4).createCell(0).setCellValue("Legal");
			sheet.createRow(5).createCell(0).setCellValue("Old");
			sheet.createRow(6).createCell(0).setCellValue("Legal");
			workbook.write(out);
			xlsx = out.toByteArray();
		}

		// Only Finance and Legal are kept, in sheet order, so Finance gets 006 and Legal, at index
		// 1, gets 007.
		mockMvc.perform(multipart(BASE + "/import").file(new MockMultipartFile("file", "departments.xlsx", null, xlsx)))
				.andExpect(status().isOk()).andExpect(jsonPath("$.length()").value(2))
				.andExpect(jsonPath("$[1].departmentId").value(DEP + "007"))
				.andExpect(jsonPath("$[1].departmentName").value("Legal"));
		assertThat(departmentRepository.findById(DEP + "006")).get().isEqualTo(
				new DepartmentEntity(DEP + "006", "Finance", "5550300", "2026-01-31", "12", "COM/2026/001", "Active"));
		// Two seeded rows plus two imported rows gives 4.
		assertThat(departmentRepository.count()).isEqualTo(4);

		// An empty upload is expected to be rejected with 400 before any parsing.
		mockMvc.perform(multipart(BASE + "/import").file(new MockMultipartFile("file", new byte[0])))
				.andExpect(status().isBadRequest()).andExpect(content().string("File is required"));
		// Bytes that are not a workbook make parsing fail. This is expected to surface as a 500
		// whose body starts with Import failed.
		mockMvc.perform(multipart(BASE + "/import").file(new MockMultipartFile("file", "not an xlsx".getBytes())))
				.andExpect(status().isInternalServerError())
				.andExpect(content().string(startsWith("Import failed")));
	}
}
