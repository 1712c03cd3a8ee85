/*
 * Stand-in for the registration entry of the native library "fbkdolgfop", which holds the bodies
 * of every `external` function in this app. That library is not among these files, so this class
 * only lets the code compile; calling l() without the library throws UnsatisfiedLinkError.
 */
package fbkdolgfop;

public class Loader {
    /** Registers the native methods of the class that the key names. */
    public static native void l(int key);
}
