package gov.lormemex.bridges.shared.operations.persistence.dao;

import java.util.List;
import java.util.Optional;

/**
 * T is the entity type; ids are passed as Long to findById but as int to update and delete.
 */
public interface BridgesDAO<T> {

	/**
	 * Entity insertion in the database
	 *
	 * @param bridgesEntity
	 */
	public void create(T bridgesEntity);

	/**
	 * Entity insertion in the data in bulk
	 *
	 * @param bridgesEntities
	 */
	public void saveAll(List<T> bridgesEntities);

	/**
	 * Find an entity which has Id as the primary key
	 *
	 * @param id the primary key
	 */
	public Optional<T> findById(Long id);

	/**
	 * Update an entity which has the id as primary key
	 *
	 * @param bridgesEntity
	 * @param id
	 */
	public void update(T bridgesEntity, int id);

	/**
	 * Delete entry by its id
	 * @param id Id
	 */
	public void delete(int id);
}
