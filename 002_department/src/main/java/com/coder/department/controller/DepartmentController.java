/*
 * Exposes REST endpoints under /department_service that hand each request to the department
 * service for lookup, listing, bulk save, update, bulk delete and spreadsheet import. A composite
 * id arrives as three path segments and is rejoined with "/", because a single Spring path
 * variable does not match slashes. Most handlers turn a NoSuchElementException into an empty 404,
 * and any other exception propagates to Spring. The import endpoint calls the concrete
 * implementation bean instead of the interface.
 */
package com.coder.department.controller;

import com.coder.department.model.DepartmentEntity;
import com.coder.department.model.SaveDepartmentResponse;
import com.coder.department.service.DepartmentService;
import com.coder.department.serviceImpl.DepartmentServiceImpl;

import java.util.List;
import java.util.NoSuchElementException;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@FieldDefaults(level = AccessLevel.PRIVATE)
@NoArgsConstructor
@RestController
@RequestMapping("/department_service")
public class DepartmentController {

	@Autowired
	private DepartmentService departmentService;
	/**
	 * Used only by the import endpoint.
	 */
	@Autowired
	private DepartmentServiceImpl departmentServiceImpl;

	@GetMapping("/singal_records/{prefix}/{year}/{code}")
	public ResponseEntity<DepartmentEntity> getDepartmentSingleRecords(
			@PathVariable(name = "prefix") String prefix,
			@PathVariable(name = "year") String year, @PathVariable(name = "code") String code) {
		try {
			// For a request to /singal_records/A/B/C the id becomes "A/B/C".
			String departmentId = prefix + "/" + year + "/" + code;
			DepartmentEntity departmentEntity = departmentService.getSingalDepartment(departmentId);
			return new ResponseEntity<>(departmentEntity, HttpStatus.OK);
		} catch (NoSuchElementException e) {
			// Returns 404 with no body, so clients get no error text.
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
	}
	
	@GetMapping("fetch-all-department")
	public ResponseEntity<List<DepartmentEntity>> fetchAllRecords(){
		try {
			List<DepartmentEntity> departmentEntity = departmentService.fetchAllDepartment();
			return new ResponseEntity<>(departmentEntity, HttpStatus.OK);
		} catch (NoSuchElementException e) {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}

	}


	@GetMapping("/fetchAllDepartmentByHeadCompany/{prefix}/{year}/{code}")
	public ResponseEntity<List<DepartmentEntity>> getAllDepartmentWithCompany(@PathVariable(name = "prefix") String prefix,
			@PathVariable(name = "year") String year, @PathVariable(name = "code") String code) {
		try {
			// The same three-segment rejoin, but the result is passed to the service as a login id
			// to select departments.
			String loginId = prefix + "/" + year + "/" + code;
			List<DepartmentEntity> results = departmentService.fetchAllDepartmentByCompany(loginId);
			return new ResponseEntity<>(results, HttpStatus.OK);
		} catch (NoSuchElementException e) {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
	}
	@PostMapping("/saveAll")
	public ResponseEntity<SaveDepartmentResponse>saveAllRecords(@RequestBody List<DepartmentEntity> department){
		try {
			// The response carries both the saved entities and a list of message strings built by
			// the service.
			SaveDepartmentResponse savedDepartment = departmentService.saveAllDepartment(department);
			return new ResponseEntity<>(savedDepartment,HttpStatus.OK);
		} catch (NoSuchElementException e) {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);
		}
	}

	@PutMapping("/update/{prefix}/{year}/{code}")
	public ResponseEntity<DepartmentEntity>updateRecords(@PathVariable(name = "prefix")String prefix,
			@PathVariable(name = "year")String year,@PathVariable(name = "code")String code,
			@RequestBody DepartmentEntity departmentEntity){
		try {
			String departmentId = prefix+"/"+year+"/"+code;
			// The id from the path is passed separately from the request body.
			DepartmentEntity departmentEntityDb = departmentService.update(departmentId, departmentEntity);
			return new ResponseEntity<>(departmentEntityDb,HttpStatus.OK);
		} catch (NoSuchElementException e) {
			return new ResponseEntity<>(HttpStatus.NOT_FOUND);

		}

	}
	@PostMapping("/delete-multiple")
	public ResponseEntity<?> deleteMultipleDepartments(
	        @RequestBody List<String> departmentIds) {

	    // There is no try block here, so any exception escapes to Spring, and the success text is
	    // sent only if this call returns.
	    departmentService.deleteMultipleDepartments(departmentIds);

	    return ResponseEntity.ok("Departments deleted successfully");
	}
	
	@PostMapping("/import")
	public ResponseEntity<?> importExcel(
	        @RequestParam("file") MultipartFile file) {

	    // A missing or zero-length upload is rejected with 400 before the service is called.
	    if (file == null || file.isEmpty())
	        return ResponseEntity.badRequest().body("File is required");

	    try {

	        List<DepartmentEntity> saved =
	                departmentServiceImpl.importFromExcel(file);

	        return ResponseEntity.ok(saved);

	    } catch (Exception e) {
	        e.printStackTrace();
	        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
	                .body("Import failed: " + e.getMessage());
	    }
}
}
