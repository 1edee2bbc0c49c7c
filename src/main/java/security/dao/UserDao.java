/*
 * Spring Data repository giving CRUD access to User entities keyed by Long, plus a lookup by name.
 */
package security.dao;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

import security.model.User;

public interface UserDao extends CrudRepository<User,Long> {

    /**
     * Compares the name field by exact equality; when no row matches, this single-User result
     * comes back null.
     */
    @Query("SELECT u from User u where u.name=:userName")
    User findByUsername(@Param("userName") String userName);
}
