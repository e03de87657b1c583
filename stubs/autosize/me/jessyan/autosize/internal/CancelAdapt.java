// Stand-in for AndroidAutoSize's me.jessyan.autosize.internal.CancelAdapt (no registry serves the
// library): marker interface for activities that opt out of screen-size adaptation.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
