// Stand-in for a minified class of the media player library that StartRadio builds (a renderer
// that is not rebuilt here): only the members StartRadio calls.
package w;

import java.util.List;

/** The player interface with its nested types; d_2 is the listener that StartRadio implements. */
public interface a1_2 {
    class b_2 {
    }

    class c_2 {
    }

    class e_2 {
    }

    interface d_2 {
        void B(int v);
        void C(boolean b, int i);
        void E(boolean b);
        void F(int i);
        void H(e0_2 e0, int i);
        void I(a1_2.b_2 events);
        void J(boolean b);
        void K();
        void P(float v);
        void Q(o1_2 o1, int i);
        void S(int i);
        void T(boolean b, int i);
        void Z(z1_2 p);
        void b0(a1_2.e_2 r, a1_2.e_2 r2, int i);
        void c(boolean b);
        void c0(p0_2 t);
        void d0(int w, int h);
        void e0(x0_2 p);
        void f0(x0_2 p);
        void h(e2_2 p0);
        void i0(a1_2 t, a1_2.c_2 r);
        void j0(t_2 p0);
        void k0(int i, boolean b);
        void l(List p0);
        void m0(boolean b);
        void o(q0_2 p0);
        void r(y.d_2 m0);
        void w(z0_2 p0);
    }
}
