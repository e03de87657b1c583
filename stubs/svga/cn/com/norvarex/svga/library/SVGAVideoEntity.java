// Stand-in for the SVGA player library's cn.com.norvarex.svga.library.SVGAVideoEntity (no registry
// serves it; the renderer is not rebuilt): the result of a parse, naming the asset it came from.
package cn.com.norvarex.svga.library;

public class SVGAVideoEntity {

    private final String mSource;

    SVGAVideoEntity(String source) {
        mSource = source;
    }

    @Override
    public String toString() {
        return "SVGAVideoEntity(" + mSource + ")";
    }
}
