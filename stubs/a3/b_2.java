// Stand-in for the store's in-app review service (minified names), which this machine has not got:
// asking for the review flow completes unsuccessfully unless a test makes it available.
package a3;

/** The review flow's info, handed from a3.c_2#a() to a3.c_2#b(). */
public class b_2 {
}
