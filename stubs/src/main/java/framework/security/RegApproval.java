/* Stand-in for the outside framework "framework", written from the calls that the security module makes. */
package framework.security;

public enum RegApproval {
    Agree,
    Reject,
    Waiting
}
