/*
 * Service contract whose one operation returns all records as a raw List.
 */
package security.service;

import java.util.List;

public interface UserService  {
    List findAll ();
}
