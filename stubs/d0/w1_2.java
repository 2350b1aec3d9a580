// Stand-in for a minified class of the media player library that StartRadio builds (a renderer
// that is not rebuilt here): only the members StartRadio calls.
package d0;

public interface w1_2 {
}
