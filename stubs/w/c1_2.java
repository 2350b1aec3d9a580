// Stand-in for a minified class of the media player library that StartRadio builds (a renderer
// that is not rebuilt here): only the members StartRadio calls.
package w;

import java.util.List;

/** The listener's default bodies: each does nothing. */
public final class c1_2 {
    public static void p(a1_2.d_2 listener, int v) {
    }

    public static void s(a1_2.d_2 listener, boolean b, int i) {
    }

    public static void i(a1_2.d_2 listener, boolean b) {
    }

    public static void t(a1_2.d_2 listener, int i) {
    }

    public static void j(a1_2.d_2 listener, e0_2 e0, int i) {
    }

    public static void a(a1_2.d_2 listener, a1_2.b_2 events) {
    }

    public static void g(a1_2.d_2 listener, boolean b) {
    }

    public static void v(a1_2.d_2 listener) {
    }

    public static void B(a1_2.d_2 listener, float v) {
    }

    public static void y(a1_2.d_2 listener, o1_2 o1, int i) {
    }

    public static void o(a1_2.d_2 listener, int i) {
    }

    public static void m(a1_2.d_2 listener, boolean b, int i) {
    }

    public static void z(a1_2.d_2 listener, z1_2 p) {
    }

    public static void u(a1_2.d_2 listener, a1_2.e_2 r, a1_2.e_2 r2, int i) {
    }

    public static void w(a1_2.d_2 listener, boolean b) {
    }

    public static void k(a1_2.d_2 listener, p0_2 t) {
    }

    public static void x(a1_2.d_2 listener, int w, int h) {
    }

    public static void r(a1_2.d_2 listener, x0_2 p) {
    }

    public static void q(a1_2.d_2 listener, x0_2 p) {
    }

    public static void A(a1_2.d_2 listener, e2_2 p0) {
    }

    public static void f(a1_2.d_2 listener, a1_2 t, a1_2.c_2 r) {
    }

    public static void d(a1_2.d_2 listener, t_2 p0) {
    }

    public static void e(a1_2.d_2 listener, int i, boolean b) {
    }

    public static void b(a1_2.d_2 listener, List p0) {
    }

    public static void h(a1_2.d_2 listener, boolean b) {
    }

    public static void l(a1_2.d_2 listener, q0_2 p0) {
    }

    public static void c(a1_2.d_2 listener, y.d_2 m0) {
    }

    public static void n(a1_2.d_2 listener, z0_2 p0) {
    }
}
