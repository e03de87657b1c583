// Stand-in for Fragmentation's me.yokeyword.fragmentation.helper.ExceptionHandler (no registry serves
// the library): receives the exceptions Fragmentation catches instead of throwing.
package me.yokeyword.fragmentation.helper;

public interface ExceptionHandler {
    void onException(Exception e);
}
