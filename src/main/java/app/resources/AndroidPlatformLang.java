/*
 * Resolves platform text keys to Android string resources, either as plain text or with
 * placeholders filled. Two static string-to-id maps hold the bindings, and the static block fills
 * idsByKey with a fixed set of HtmlUtils keys. Each instance method looks a key up in one map and
 * hands the id to AndroidResources: format and lookup read formatIdsByKey, while formatFallback
 * and get read idsByKey. AndroidResources must first be initialized with a Context; until then its
 * calls throw IllegalStateException or return empty text.
 */
package app.resources;

import java.util.HashMap;
import java.util.Map;

import lang.HtmlUtils;
import lang.PlatformLang;

import utils.Logger;

import app.resources.ids.StringIds;

/**
 * Has no instance state: every instance reads the same static maps, so any instance gives the same
 * answers.
 */
public final class AndroidPlatformLang implements PlatformLang{
	@Override
	public String format(String key, Object ... params){
		// With no params the text still passes through MessageFormat, so a literal brace in the
		// resource is parsed as a placeholder, and an unmatched one makes MessageFormat throw
		// IllegalArgumentException.
		return formatWithMap(key,formatIdsByKey,params);
	}
	@Override
	public String formatFallback(String key, Object ... params){
		return formatWithMap(key,idsByKey,params);
	}

	@Override
	public String lookup(String key){
		return resolveKey(key,formatIdsByKey);
	}

	/**
	 * Both maps are raw and shared by the whole class. Keys match by String equals, and values
	 * must be Integer resource ids because both lookups cast them. Being public and mutable, their
	 * entries can be added or replaced from outside this class.
	 */
	public static final Map idsByKey		=new HashMap<>();
	public static final Map formatIdsByKey	=new HashMap<>();
	// platform text keys mapped to Android string resource ids
	static{
		idsByKey.put(HtmlUtils.b,		StringIds.v1);
		idsByKey.put(HtmlUtils.c,		StringIds.d4);
		idsByKey.put(HtmlUtils.d,		StringIds.A8);
		idsByKey.put(HtmlUtils.e,		StringIds.c2);
		idsByKey.put(HtmlUtils.g,		StringIds.hf);
		idsByKey.put(HtmlUtils.h,		StringIds.gf);
		idsByKey.put(HtmlUtils.i,		StringIds.Xf);
		idsByKey.put(HtmlUtils.j,		StringIds.Ig);
		idsByKey.put(HtmlUtils.k,		StringIds.Em);
		idsByKey.put(HtmlUtils.l,		StringIds.Cq);
		// The space after the dot is layout only; HtmlUtils. n is the same field access as
		// HtmlUtils.n.
		idsByKey.put(HtmlUtils. n, StringIds.Nh);
		idsByKey.put(HtmlUtils. D, StringIds.On);
		idsByKey.put(HtmlUtils. o, StringIds.h0);
		idsByKey.put(HtmlUtils. p, StringIds.uk);
		idsByKey.put(HtmlUtils. q, StringIds.wk);
		idsByKey.put(HtmlUtils. r, StringIds.Jp);
		idsByKey.put(HtmlUtils. s, StringIds.Ep);
		idsByKey.put(HtmlUtils. t, StringIds.Yf);
		idsByKey.put(HtmlUtils. u, StringIds.Wf);
		idsByKey.put(HtmlUtils. v, StringIds.Dq);
		idsByKey.put(HtmlUtils. w, StringIds.fp);
		idsByKey.put(HtmlUtils. x, StringIds.mr);
		idsByKey.put(HtmlUtils. y, StringIds.Kj);
		idsByKey.put(HtmlUtils. P, StringIds.Op);
		idsByKey.put(HtmlUtils. Q, StringIds.rq);
		idsByKey.put(HtmlUtils. z, StringIds.Md);
		idsByKey.put(HtmlUtils. A, StringIds.Uk);
		idsByKey.put(HtmlUtils. B, StringIds.P0);
		idsByKey.put(HtmlUtils. C, StringIds.n5);
		idsByKey.put(HtmlUtils. E, StringIds.Im);
		idsByKey.put(HtmlUtils. F, StringIds.p9);
		idsByKey.put(HtmlUtils. G, StringIds.U4);
		idsByKey.put(HtmlUtils. H, StringIds.bh);
		idsByKey.put(HtmlUtils. I, StringIds.Jq);
		idsByKey.put(HtmlUtils. J, StringIds.H4);
		idsByKey.put(HtmlUtils. K, StringIds.qn);
		idsByKey.put(HtmlUtils. L, StringIds.W0);
		idsByKey.put(HtmlUtils. M, StringIds.I4);
		idsByKey.put(HtmlUtils. N, StringIds.vh);
		idsByKey.put(HtmlUtils. O, StringIds.Kd);
		idsByKey.put(HtmlUtils. R, StringIds.l4);
		idsByKey.put(HtmlUtils. S, StringIds.Hi);
		idsByKey.put(HtmlUtils. T, StringIds.Ji);
		idsByKey.put(HtmlUtils. U, StringIds.J8);
		idsByKey.put(HtmlUtils. V, StringIds.uo);
		idsByKey.put(HtmlUtils. W, StringIds.m4);
		idsByKey.put(HtmlUtils. X, StringIds.bo);
		idsByKey.put(HtmlUtils. Y, StringIds.l2);
		idsByKey.put(HtmlUtils. Z, StringIds.jn);
		idsByKey.put(HtmlUtils.b0, StringIds.f2);
		idsByKey.put(HtmlUtils.a0, StringIds.g2);
		idsByKey.put(HtmlUtils.c0, StringIds.Mn);
		idsByKey.put(HtmlUtils.d0, StringIds.Fn);
		idsByKey.put(HtmlUtils.e0, StringIds.m7);
		idsByKey.put(HtmlUtils.f0, StringIds.n7);
		idsByKey.put(HtmlUtils.g0, StringIds.ie);
		idsByKey.put(HtmlUtils.h0, StringIds.i6);
		idsByKey.put(HtmlUtils.i0, StringIds.ol);
		idsByKey.put(HtmlUtils.j0, StringIds.Sd);
		idsByKey.put(HtmlUtils.k0, StringIds.Td);
		idsByKey.put(HtmlUtils.l0, StringIds.Ml);
		idsByKey.put(HtmlUtils.m0, StringIds.l7);
		idsByKey.put(HtmlUtils.n0, StringIds.i7);
		idsByKey.put(HtmlUtils.o0, StringIds.Zm);
		idsByKey.put(HtmlUtils.p0, StringIds.yp);
		idsByKey.put(HtmlUtils.q0, StringIds.rg);
		idsByKey.put(HtmlUtils.r0, StringIds.w1);
		idsByKey.put(HtmlUtils.s0, StringIds.cf);
		idsByKey.put(HtmlUtils.t0, StringIds.F2);
		idsByKey.put(HtmlUtils.v0, StringIds.C7);
		idsByKey.put(HtmlUtils.w0, StringIds.D7);
		idsByKey.put(HtmlUtils.x0, StringIds.y7);
		idsByKey.put(HtmlUtils.y0, StringIds.z7);
		idsByKey.put(HtmlUtils.z0, StringIds.A7);
		idsByKey.put(HtmlUtils.A0, StringIds.Vh);
		idsByKey.put(HtmlUtils.B0, StringIds.Ne);
		idsByKey.put(HtmlUtils.u0, StringIds.u);
		idsByKey.put(HtmlUtils.C0, StringIds.Sp);
		idsByKey.put(HtmlUtils.D0, StringIds.x7);
		idsByKey.put(HtmlUtils.E0, StringIds.w);
		idsByKey.put(HtmlUtils.F0, StringIds.B7);
		idsByKey.put(HtmlUtils.G0, StringIds.oq);
		idsByKey.put(HtmlUtils.H0, StringIds.tf);
		idsByKey.put(HtmlUtils.I0, StringIds.K4);
		idsByKey.put(HtmlUtils.J0, StringIds.tq);
		idsByKey.put(HtmlUtils.K0, StringIds.j3);
		idsByKey.put(HtmlUtils.L0, StringIds.i3);
		idsByKey.put(HtmlUtils.M0, StringIds.de);
		idsByKey.put(HtmlUtils.O0, StringIds.Ri);
		idsByKey.put(HtmlUtils.N0, StringIds.e0);
		idsByKey.put(HtmlUtils.P0, StringIds.g0);
		idsByKey.put(HtmlUtils.Q0, StringIds.x5);
		idsByKey.put(HtmlUtils.R0, StringIds.s6);
		idsByKey.put(HtmlUtils.S0, StringIds.ze);
		idsByKey.put(HtmlUtils.T0, StringIds.t6);
		idsByKey.put(HtmlUtils.U0, StringIds.R1);
		idsByKey.put(HtmlUtils.V0, StringIds.Fe);
		idsByKey.put(HtmlUtils.W0, StringIds.Bg);
		idsByKey.put(HtmlUtils.X0, StringIds.Gd);
		idsByKey.put(HtmlUtils.Y0, StringIds.Fd);

		idsByKey.put(HtmlUtils.Z0, StringIds.Um);

		idsByKey.put(HtmlUtils.a1, StringIds.J4);
		idsByKey.put(HtmlUtils.b1, StringIds.Mh);
		idsByKey.put(HtmlUtils.c1, StringIds.u2);
		idsByKey.put(HtmlUtils.d1, StringIds.Ok);
		idsByKey.put(HtmlUtils.e1, StringIds.jl);
		idsByKey.put(HtmlUtils.f1, StringIds.B5);
		idsByKey.put(HtmlUtils.g1, StringIds.R7);
		idsByKey.put(HtmlUtils.h1, StringIds.v8);
		idsByKey.put(HtmlUtils.i1, StringIds.K7);
		idsByKey.put(HtmlUtils.j1, StringIds.p2);
		idsByKey.put(HtmlUtils.k1, StringIds.mn);
		idsByKey.put(HtmlUtils.l1, StringIds.D2);
		idsByKey.put(HtmlUtils.m1, StringIds.fe);
		idsByKey.put(HtmlUtils.o1, StringIds.e1);
		idsByKey.put(HtmlUtils.p1, StringIds.d6);
		idsByKey.put(HtmlUtils.m , StringIds.Eq);
		idsByKey.put(HtmlUtils.q1, StringIds.Xh);
		idsByKey.put(HtmlUtils.r1, StringIds.Iq);
		idsByKey.put(HtmlUtils.A1, StringIds.Ln);
		idsByKey.put(HtmlUtils.B1, StringIds.N5);
		idsByKey.put(HtmlUtils.a3, StringIds.ml);
		idsByKey.put(HtmlUtils.C1, StringIds.e2);
		idsByKey.put(HtmlUtils.D1, StringIds.r7);
		idsByKey.put(HtmlUtils.E1, StringIds.ye);
		idsByKey.put(HtmlUtils.F1, StringIds.Q0);
		idsByKey.put(HtmlUtils.G1, StringIds.s7);
		idsByKey.put(HtmlUtils.H1, StringIds.g1);
		idsByKey.put(HtmlUtils.I1, StringIds.mh);
		idsByKey.put(HtmlUtils.J1, StringIds.fq);
		idsByKey.put(HtmlUtils.s1, StringIds.Fk);
		idsByKey.put(HtmlUtils.t1, StringIds.Rh);
		idsByKey.put(HtmlUtils.u1, StringIds.Zg);
		idsByKey.put(HtmlUtils.v1, StringIds.zj);
		idsByKey.put(HtmlUtils.x1, StringIds.yq);
		idsByKey.put(HtmlUtils.w1, StringIds.Ek);
		idsByKey.put(HtmlUtils.y1, StringIds.K8);
		idsByKey.put(HtmlUtils.z1, StringIds.I8);

		idsByKey.put(HtmlUtils.n1, StringIds.ge);
		idsByKey.put(HtmlUtils.L1, StringIds.wi);
		idsByKey.put(HtmlUtils.M1, StringIds.xi);
		idsByKey.put(HtmlUtils.N1, StringIds.zi);
		idsByKey.put(HtmlUtils.O1, StringIds.yi);
		idsByKey.put(HtmlUtils.P1, StringIds.Ai);
		idsByKey.put(HtmlUtils.Q1, StringIds.Di);
		idsByKey.put(HtmlUtils.R1, StringIds.Ci);
		idsByKey.put(HtmlUtils.S1, StringIds.Bi);

		idsByKey.put(HtmlUtils.T1, StringIds.co);
		idsByKey.put(HtmlUtils.U1, StringIds.do_);


		idsByKey.put(HtmlUtils.f, StringIds.b5);
		idsByKey.put(HtmlUtils.V1, StringIds.E8);
		idsByKey.put(HtmlUtils.W1, StringIds.vi);
		idsByKey.put(HtmlUtils.X1, StringIds.Hd);
		idsByKey.put(HtmlUtils.Y1, StringIds.Id);
		idsByKey.put(HtmlUtils.Z1, StringIds.H8);
		idsByKey.put(HtmlUtils.a2, StringIds.rr);
		idsByKey.put(HtmlUtils.b2, StringIds.sr);

		idsByKey.put(HtmlUtils.c2, StringIds.q8);
		idsByKey.put(HtmlUtils.f2, StringIds.r8);

		idsByKey.put(HtmlUtils.d2, StringIds.p4);
		idsByKey.put(HtmlUtils.e2, StringIds.o4);
		idsByKey.put(HtmlUtils.g2, StringIds.k3);
		idsByKey.put(HtmlUtils.h2, StringIds.d7);
		idsByKey.put(HtmlUtils.i2, StringIds.e7);
		idsByKey.put(HtmlUtils.w2, StringIds.be);
		idsByKey.put(HtmlUtils.x2, StringIds.xh);
		idsByKey.put(HtmlUtils.y2, StringIds.q5);

		idsByKey.put(HtmlUtils.z2,	StringIds.e9);
		idsByKey.put(HtmlUtils.A2, StringIds.g9);
		idsByKey.put(HtmlUtils.B2,	StringIds.Y0);
		idsByKey.put(HtmlUtils.C2, StringIds.Kb);
		idsByKey.put(HtmlUtils.D2,	StringIds.r5);
		idsByKey.put(HtmlUtils.E2, StringIds.f9);
		idsByKey.put(HtmlUtils.F2, StringIds.Z7);
		idsByKey.put(HtmlUtils.G2,	StringIds.Z0);
		idsByKey.put(HtmlUtils.H2, StringIds.Ej);
		idsByKey.put(HtmlUtils.I2, StringIds.oj);
		idsByKey.put(HtmlUtils.J2,	StringIds.qj);
		idsByKey.put(HtmlUtils.K2, StringIds.Zp);
		idsByKey.put(HtmlUtils.L2, StringIds.fo);
		idsByKey.put(HtmlUtils.M2,	StringIds.eo);

		idsByKey.put(HtmlUtils.N2, StringIds.Al);

		idsByKey.put(HtmlUtils.O2, StringIds.bg);
		idsByKey.put(HtmlUtils.P2, StringIds.We);
		idsByKey.put(HtmlUtils.Q2, StringIds.jg);
		idsByKey.put(HtmlUtils.R2, StringIds.Xe);
		idsByKey.put(HtmlUtils.S2, StringIds.ig);
		idsByKey.put(HtmlUtils.T2,	StringIds.Ye);

		idsByKey.put(HtmlUtils.U2,	StringIds.ng);

		idsByKey.put(HtmlUtils.V2, StringIds.lo);
		idsByKey.put(HtmlUtils.W2, StringIds.eq);
		idsByKey.put(HtmlUtils.X2, StringIds.Yp);

		idsByKey.put(HtmlUtils.f3, StringIds.J5);
		idsByKey.put(HtmlUtils.g3, StringIds.S8);
		idsByKey.put(HtmlUtils.h3, StringIds.ar);
		idsByKey.put(HtmlUtils.i3, StringIds.Po);
		idsByKey.put(HtmlUtils.j3, StringIds.Xl);

		idsByKey.put(HtmlUtils.Y2, StringIds.no);
		idsByKey.put(HtmlUtils.Z2, StringIds.Ag);
		idsByKey.put(HtmlUtils.c3,	StringIds.og);
		idsByKey.put(HtmlUtils.d3, StringIds.cq);
		idsByKey.put(HtmlUtils.e3, StringIds.bq);


		idsByKey.put(HtmlUtils.k3, StringIds.ii);
		idsByKey.put(HtmlUtils.l3, StringIds.Fr);
		idsByKey.put(HtmlUtils.m3, StringIds.wh);

		idsByKey.put(HtmlUtils.n3,	StringIds.a);
		idsByKey.put(HtmlUtils.o3,	StringIds.w5);
		idsByKey.put(HtmlUtils.p3,	StringIds.A4);
		idsByKey.put(HtmlUtils.q3,	StringIds.v2);
		idsByKey.put(HtmlUtils.r3,	StringIds.b);
		idsByKey.put(HtmlUtils.s3,	StringIds.Y6);
		idsByKey.put(HtmlUtils.t3,	StringIds.k1);
		idsByKey.put(HtmlUtils.u3,	StringIds.S);
		idsByKey.put(HtmlUtils.v3,	StringIds.nh);
		idsByKey.put(HtmlUtils.w3,	StringIds.U);
		idsByKey.put(HtmlUtils.x3,	StringIds.L5);
		idsByKey.put(HtmlUtils.y3,	StringIds.Dn);


		idsByKey.put(HtmlUtils.j2,	StringIds.fj);

		idsByKey.put(HtmlUtils.k2, StringIds.lp);
		idsByKey.put(HtmlUtils.l2, StringIds.nj);
		idsByKey.put(HtmlUtils.m2,	StringIds.af);
		idsByKey.put(HtmlUtils.n2, StringIds.ko);
		idsByKey.put(HtmlUtils.o2, StringIds.aq);
		idsByKey.put(HtmlUtils.p2, StringIds.dq);
		idsByKey.put(HtmlUtils.q2, StringIds.Cl);
		idsByKey.put(HtmlUtils.r2, StringIds.lq);
		idsByKey.put(HtmlUtils.s2,	StringIds.Kk);
		idsByKey.put(HtmlUtils.t2,	StringIds.go);
		idsByKey.put(HtmlUtils.u2,	StringIds.En);
		idsByKey.put(HtmlUtils.v2,	StringIds.h6);


		idsByKey.put(HtmlUtils.z3, StringIds.yb);
		idsByKey.put(HtmlUtils.A3, StringIds.zb);
		idsByKey.put(HtmlUtils.B3, StringIds.Ab);
		idsByKey.put(HtmlUtils.C3, StringIds.Bb);
		idsByKey.put(HtmlUtils.D3, StringIds.Cb);
		idsByKey.put(HtmlUtils.E3, StringIds.Db);
		idsByKey.put(HtmlUtils.F3, StringIds.Eb);

		idsByKey.put(HtmlUtils.G3, StringIds.Gb);

		idsByKey.put(HtmlUtils.J3, StringIds.Fb);
		idsByKey.put(HtmlUtils.I3, StringIds.Hb);
		idsByKey.put(HtmlUtils.H3, StringIds.Ib);

		idsByKey.put(HtmlUtils.K3, StringIds.Lj);
		idsByKey.put(HtmlUtils.L3, StringIds.i);

		idsByKey.put(HtmlUtils.M3, StringIds.Ng);
		idsByKey.put(HtmlUtils.N3, StringIds.j9);
		idsByKey.put(HtmlUtils.O3, StringIds.Hk);

		idsByKey.put(HtmlUtils.P3,	StringIds.kg);
		idsByKey.put(HtmlUtils.Q3,	StringIds.fg);

		idsByKey.put(HtmlUtils.R3,	StringIds.rj);
		idsByKey.put(HtmlUtils.S3,	StringIds.tl);
		idsByKey.put(HtmlUtils.T3,	StringIds.X4);
		idsByKey.put(HtmlUtils.U3,	StringIds.W4);
		idsByKey.put(HtmlUtils.V3,	StringIds.Z4);
		idsByKey.put(HtmlUtils.W3,	StringIds.Y4);

		idsByKey.put(HtmlUtils.X3,	StringIds.Ze);
		idsByKey.put(HtmlUtils.Y3,	StringIds.lg);
	}
	/**
	 * Shared by format and formatFallback: the map argument chooses which set of bindings is used,
	 * and params go on unchanged to AndroidResources.getFormattedString.
	 */
	public final String formatWithMap(String key, Map map, Object ... params){
		// The cast assumes Integer values, so any other value type in the raw map throws
		// ClassCastException here. A null key is a legal HashMap lookup and misses unless null was
		// put.
		Integer id=(Integer)map.get(key);
		// getFormattedString doubles every single quote, then runs MessageFormat.format, which
		// fills {0}, {1} and so on by position. For example, the text "it's {0} of {1}" with
		// params "3" and "10" becomes "it''s {0} of {1}" and then "it's 3 of 10". Uninitialized
		// resources throw IllegalStateException.
		if(id!=null)return AndroidResources.getFormattedString(id, params);

		// A miss logs and returns null rather than throwing, so callers must handle null text.
		Logger.error("APlatformLang: failed to find Android resource ID for key="+key);
		return null;
	}
	@Override
	public String get(String key){
		return resolveKey(key,idsByKey);
	}
	/**
	 * Shared by get and lookup. Unlike formatWithMap, it logs nothing on a miss and fills no
	 * placeholders.
	 */
	public final String resolveKey(
		String	key,
		Map map
	){
		// Uses the same raw-map cast as formatWithMap, so a non-Integer value throws
		// ClassCastException.
		Integer id=(Integer)map.get(key);
		// A missing id gives null. Otherwise getString returns "" for id 0, returns "" when
		// resources are uninitialized outside strict mode (strict mode throws
		// IllegalStateException), and returns the resource text in every other case.
		return id==null? null : AndroidResources.getString(id);
	}
}
