// Stand-in for room-rxjava2's EmptyResultSetException (no registry here serves room-rxjava2):
// what a Room query that returns a Single throws when the query finds no row.
package androidx.room;

public class EmptyResultSetException extends RuntimeException {
    public EmptyResultSetException(String message) {
        super(message);
    }
}
