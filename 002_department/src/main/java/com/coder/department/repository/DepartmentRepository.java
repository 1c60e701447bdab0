/*
 * Spring Data JPA repository for department rows keyed by a String id. It provides lookups by
 * login id and by name, plus two queries that find the highest id under an id prefix, which the
 * service uses to continue its yearly numbering.
 */
package com.coder.department.repository;

import com.coder.department.model.DepartmentEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DepartmentRepository extends JpaRepository<DepartmentEntity, String> {
	/**
	 * This derived query matches the entity's loginId property; the parameter name plays no part
	 * in the match.
	 */
	List<DepartmentEntity> findAllByLoginId(String headCompanyId);

	// All ids starting with the prefix, highest first
	@Query("SELECT d.departmentId FROM DepartmentEntity d " + "WHERE d.departmentId LIKE CONCAT(:prefix, '%') "
			+ "ORDER BY d.departmentId DESC")
	List<String> findTopByPrefix(@Param("prefix") String prefix);

	// Native query; the prefix must already contain the LIKE wildcard
	@Query(value = "SELECT department_id FROM department_info "
			+ "WHERE department_id LIKE :prefix ORDER BY department_id DESC LIMIT 1", nativeQuery = true)
	String findMaxDepartmentIdByPrefix(@Param("prefix") String prefix);

	/**
	 * This is used to detect names that are already stored before an insert.
	 */
	Optional<DepartmentEntity> findByDepartmentName(String departmentName);
}
