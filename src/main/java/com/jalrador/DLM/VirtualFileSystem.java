/*
 * Gives each instance a distinct virtual root path and converts full paths under that root into
 * root-relative paths.
 */
package com.jalrador.DLM;

public class VirtualFileSystem {
    private static int nextId = 1;
    final String rootPath;

    public VirtualFileSystem() {
        synchronized (VirtualFileSystem.class) {
            // The counter is guarded by the class lock, so concurrent constructions get distinct
            // roots: /vfs1, /vfs2, and so on.
            rootPath = "/vfs" + nextId++;
        }
    }

    public SWIGTYPE_p_std__istream createReadStream(String path) {
        return null;
    }

    public String getRootPath() { return rootPath; }

    public String extractRelativePath(String fullPath) {
        // Strips the root prefix and ensures a leading slash. With root /vfs1, the path /vfs1/a/b
        // gives /a/b, and "x" gives /x.
        String relative = fullPath.startsWith(rootPath) ? fullPath.substring(rootPath.length()) : fullPath;
        return relative.startsWith("/") ? relative : "/" + relative;
    }

    public static SWIGTYPE_p_std__istream createFDReadStream(int fd) {
        // adoptFd passes ownership of the descriptor to the wrapper stream, and closing that
        // stream closes the descriptor.
        return new SWIGTYPE_p_std__istream(new android.os.ParcelFileDescriptor.AutoCloseInputStream(android.os.ParcelFileDescriptor.adoptFd(fd)));
    }
}
