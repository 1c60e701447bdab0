/*
 * JPA entity stored in table department_info that holds one department's details as strings, keyed
 * by departmentId, with Lombok-generated accessors, equality and both constructors.
 */
package com.coder.department.model;

import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE)
@AllArgsConstructor
@NoArgsConstructor
@Entity
@Data
@Table(name = "department_info")
public class DepartmentEntity {

	/**
	 * No generation strategy is declared, so the caller must supply the id before saving.
	 */
	@Id
	
	private String departmentId;
	
	private String departmentName;
	
	private String departmentPhone;
	
	private String departmentCreateDate;
	
	private String departmentCurrentEmployee;
	
	private String loginId;
	
	private String status;
}
