/*
 * Contract for department operations: list all departments or those of one company, fetch, update
 * and delete by id, and save a batch whose result separates the stored rows from messages about
 * duplicate names.
 */
package com.coder.department.service;

import com.coder.department.model.DepartmentEntity;
import com.coder.department.model.SaveDepartmentResponse;

import java.util.List;

public interface DepartmentService {
	List<DepartmentEntity> fetchAllDepartment();

	List<DepartmentEntity> fetchAllDepartmentByCompany(String headCompanyId);

	DepartmentEntity getSingalDepartment(String departmentId);

	/**
	 * The result holds the rows actually saved together with one message for each skipped name.
	 */
	SaveDepartmentResponse saveAllDepartment(List<DepartmentEntity> department);

	DepartmentEntity update(String departmentId, DepartmentEntity departmentEntity);

	boolean deleteMultipleDepartments(List<String> departmentId);
}
