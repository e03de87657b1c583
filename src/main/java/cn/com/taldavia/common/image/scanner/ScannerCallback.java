package cn.com.taldavia.common.image.scanner;

/**
 * Receives what the user picked in a scanner dialog.
 */
public interface ScannerCallback<T> {

    void onClick(T t);
}
