// Stand-in for AndroidVideoCache's com.danikula.videocache.file.FileNameGenerator (no registry
// serves the library): names the cache file of a source url.
package com.danikula.videocache.file;

public interface FileNameGenerator {
    String generate(String url);
}
