package app.resources;

import java.util.HashMap;
import java.util.Map;

import lang.HtmlUtils;
import lang.PlatformLang;

import utils.Logger;

import app.resources.ids.StringIds2;

/**
 * Resolves platform text keys to Android string resources through two key-to-resource-id maps.
 * Every value put into either map must be an Integer, since both lookups cast to it.
 */
public final class AndroidPlatformLang implements PlatformLang{
	/**
	 * Formats through formatIdsByKey. When the key is absent it logs and returns null. When
	 * Resources is not initialized it throws instead.
	 */
	@Override
	public String format(String key, Object ... params){
		return formatWithMap(key,formatIdsByKey,params);
	}
	/**
	 * Same as format, but looks the key up in idsByKey, the map the static block fills.
	 */
	@Override
	public String formatFallback(String key, Object ... params){
		return formatWithMap(key,idsByKey,params);
	}

	/**
	 * Plain lookup in formatIdsByKey with no formatting. An absent key gives null without a log
	 * line.
	 */
	@Override
	public String lookup(String key){
		return resolveKey(key,formatIdsByKey);
	}

	/**
	 * Java runs static initializers in text order, so these declarations must stay above the
	 * static block that fills idsByKey. Only idsByKey is filled in this class, and formatIdsByKey
	 * starts empty. Both are public mutable HashMaps, so other code can add entries.
	 */
	public static final Map idsByKey		=new HashMap<>();
	public static final Map formatIdsByKey	=new HashMap<>();
	// platform text keys mapped to Android string resource ids
	static{
		// HashMap.put overwrites, so if two HtmlUtils keys hold equal strings, the later line
		// wins. Apart from that, the order of these lines does not matter.
		idsByKey.put(HtmlUtils.b,		StringIds2.v1);
		idsByKey.put(HtmlUtils.c,		StringIds2.d4);
		idsByKey.put(HtmlUtils.d,		StringIds2.A8);
		idsByKey.put(HtmlUtils.e,		StringIds2.c2);
		idsByKey.put(HtmlUtils.g,		StringIds2.hf);
		idsByKey.put(HtmlUtils.h,		StringIds2.gf);
		idsByKey.put(HtmlUtils.i,		StringIds2.Xf);
		idsByKey.put(HtmlUtils.j,		StringIds2.Ig);
		idsByKey.put(HtmlUtils.k,		StringIds2.Em);
		idsByKey.put(HtmlUtils.l,		StringIds2.Cq);
		idsByKey.put(HtmlUtils. n, StringIds2.Nh);
		idsByKey.put(HtmlUtils. D, StringIds2.On);
		idsByKey.put(HtmlUtils. o, StringIds2.h0);
		idsByKey.put(HtmlUtils. p, StringIds2.uk);
		idsByKey.put(HtmlUtils. q, StringIds2.wk);
		idsByKey.put(HtmlUtils. r, StringIds2.Jp);
		idsByKey.put(HtmlUtils. s, StringIds2.Ep);
		idsByKey.put(HtmlUtils. t, StringIds2.Yf);
		idsByKey.put(HtmlUtils. u, StringIds2.Wf);
		idsByKey.put(HtmlUtils. v, StringIds2.Dq);
		idsByKey.put(HtmlUtils. w, StringIds2.fp);
		idsByKey.put(HtmlUtils. x, StringIds2.mr);
		idsByKey.put(HtmlUtils. y, StringIds2.Kj);
		idsByKey.put(HtmlUtils. P, StringIds2.Op);
		idsByKey.put(HtmlUtils. Q, StringIds2.rq);
		idsByKey.put(HtmlUtils. z, StringIds2.Md);
		idsByKey.put(HtmlUtils. A, StringIds2.Uk);
		idsByKey.put(HtmlUtils. B, StringIds2.P0);
		idsByKey.put(HtmlUtils. C, StringIds2.n5);
		idsByKey.put(HtmlUtils. E, StringIds2.Im);
		idsByKey.put(HtmlUtils. F, StringIds2.p9);
		idsByKey.put(HtmlUtils. G, StringIds2.U4);
		idsByKey.put(HtmlUtils. H, StringIds2.bh);
		idsByKey.put(HtmlUtils. I, StringIds2.Jq);
		idsByKey.put(HtmlUtils. J, StringIds2.H4);
		idsByKey.put(HtmlUtils. K, StringIds2.qn);
		idsByKey.put(HtmlUtils. L, StringIds2.W0);
		idsByKey.put(HtmlUtils. M, StringIds2.I4);
		idsByKey.put(HtmlUtils. N, StringIds2.vh);
		idsByKey.put(HtmlUtils. O, StringIds2.Kd);
		idsByKey.put(HtmlUtils. R, StringIds2.l4);
		idsByKey.put(HtmlUtils. S, StringIds2.Hi);
		idsByKey.put(HtmlUtils. T, StringIds2.Ji);
		idsByKey.put(HtmlUtils. U, StringIds2.J8);
		idsByKey.put(HtmlUtils. V, StringIds2.uo);
		idsByKey.put(HtmlUtils. W, StringIds2.m4);
		idsByKey.put(HtmlUtils. X, StringIds2.bo);
		idsByKey.put(HtmlUtils. Y, StringIds2.l2);
		idsByKey.put(HtmlUtils. Z, StringIds2.jn);
		idsByKey.put(HtmlUtils.b0, StringIds2.f2);
		idsByKey.put(HtmlUtils.a0, StringIds2.g2);
		idsByKey.put(HtmlUtils.c0, StringIds2.Mn);
		idsByKey.put(HtmlUtils.d0, StringIds2.Fn);
		idsByKey.put(HtmlUtils.e0, StringIds2.m7);
		idsByKey.put(HtmlUtils.f0, StringIds2.n7);
		idsByKey.put(HtmlUtils.g0, StringIds2.ie);
		idsByKey.put(HtmlUtils.h0, StringIds2.i6);
		idsByKey.put(HtmlUtils.i0, StringIds2.ol);
		idsByKey.put(HtmlUtils.j0, StringIds2.Sd);
		idsByKey.put(HtmlUtils.k0, StringIds2.Td);
		idsByKey.put(HtmlUtils.l0, StringIds2.Ml);
		idsByKey.put(HtmlUtils.m0, StringIds2.l7);
		idsByKey.put(HtmlUtils.n0, StringIds2.i7);
		idsByKey.put(HtmlUtils.o0, StringIds2.Zm);
		idsByKey.put(HtmlUtils.p0, StringIds2.yp);
		idsByKey.put(HtmlUtils.q0, StringIds2.rg);
		idsByKey.put(HtmlUtils.r0, StringIds2.w1);
		idsByKey.put(HtmlUtils.s0, StringIds2.cf);
		idsByKey.put(HtmlUtils.t0, StringIds2.F2);
		idsByKey.put(HtmlUtils.v0, StringIds2.C7);
		idsByKey.put(HtmlUtils.w0, StringIds2.D7);
		idsByKey.put(HtmlUtils.x0, StringIds2.y7);
		idsByKey.put(HtmlUtils.y0, StringIds2.z7);
		idsByKey.put(HtmlUtils.z0, StringIds2.A7);
		idsByKey.put(HtmlUtils.A0, StringIds2.Vh);
		idsByKey.put(HtmlUtils.B0, StringIds2.Ne);
		idsByKey.put(HtmlUtils.u0, StringIds2.u);
		idsByKey.put(HtmlUtils.C0, StringIds2.Sp);
		idsByKey.put(HtmlUtils.D0, StringIds2.x7);
		idsByKey.put(HtmlUtils.E0, StringIds2.w);
		idsByKey.put(HtmlUtils.F0, StringIds2.B7);
		idsByKey.put(HtmlUtils.G0, StringIds2.oq);
		idsByKey.put(HtmlUtils.H0, StringIds2.tf);
		idsByKey.put(HtmlUtils.I0, StringIds2.K4);
		idsByKey.put(HtmlUtils.J0, StringIds2.tq);
		idsByKey.put(HtmlUtils.K0, StringIds2.j3);
		idsByKey.put(HtmlUtils.L0, StringIds2.i3);
		idsByKey.put(HtmlUtils.M0, StringIds2.de);
		idsByKey.put(HtmlUtils.O0, StringIds2.Ri);
		idsByKey.put(HtmlUtils.N0, StringIds2.e0);
		idsByKey.put(HtmlUtils.P0, StringIds2.g0);
		idsByKey.put(HtmlUtils.Q0, StringIds2.x5);
		idsByKey.put(HtmlUtils.R0, StringIds2.s6);
		idsByKey.put(HtmlUtils.S0, StringIds2.ze);
		idsByKey.put(HtmlUtils.T0, StringIds2.t6);
		idsByKey.put(HtmlUtils.U0, StringIds2.R1);
		idsByKey.put(HtmlUtils.V0, StringIds2.Fe);
		idsByKey.put(HtmlUtils.W0, StringIds2.Bg);
		idsByKey.put(HtmlUtils.X0, StringIds2.Gd);
		idsByKey.put(HtmlUtils.Y0, StringIds2.Fd);

		idsByKey.put(HtmlUtils.Z0, StringIds2.Um);

		idsByKey.put(HtmlUtils.a1, StringIds2.J4);
		idsByKey.put(HtmlUtils.b1, StringIds2.Mh);
		idsByKey.put(HtmlUtils.c1, StringIds2.u2);
		idsByKey.put(HtmlUtils.d1, StringIds2.Ok);
		idsByKey.put(HtmlUtils.e1, StringIds2.jl);
		idsByKey.put(HtmlUtils.f1, StringIds2.B5);
		idsByKey.put(HtmlUtils.g1, StringIds2.R7);
		idsByKey.put(HtmlUtils.h1, StringIds2.v8);
		idsByKey.put(HtmlUtils.i1, StringIds2.K7);
		idsByKey.put(HtmlUtils.j1, StringIds2.p2);
		idsByKey.put(HtmlUtils.k1, StringIds2.mn);
		idsByKey.put(HtmlUtils.l1, StringIds2.D2);
		idsByKey.put(HtmlUtils.m1, StringIds2.fe);
		idsByKey.put(HtmlUtils.o1, StringIds2.e1);
		idsByKey.put(HtmlUtils.p1, StringIds2.d6);
		idsByKey.put(HtmlUtils.m , StringIds2.Eq);
		idsByKey.put(HtmlUtils.q1, StringIds2.Xh);
		idsByKey.put(HtmlUtils.r1, StringIds2.Iq);
		idsByKey.put(HtmlUtils.A1, StringIds2.Ln);
		idsByKey.put(HtmlUtils.B1, StringIds2.N5);
		idsByKey.put(HtmlUtils.a3, StringIds2.ml);
		idsByKey.put(HtmlUtils.C1, StringIds2.e2);
		idsByKey.put(HtmlUtils.D1, StringIds2.r7);
		idsByKey.put(HtmlUtils.E1, StringIds2.ye);
		idsByKey.put(HtmlUtils.F1, StringIds2.Q0);
		idsByKey.put(HtmlUtils.G1, StringIds2.s7);
		idsByKey.put(HtmlUtils.H1, StringIds2.g1);
		idsByKey.put(HtmlUtils.I1, StringIds2.mh);
		idsByKey.put(HtmlUtils.J1, StringIds2.fq);
		idsByKey.put(HtmlUtils.s1, StringIds2.Fk);
		idsByKey.put(HtmlUtils.t1, StringIds2.Rh);
		idsByKey.put(HtmlUtils.u1, StringIds2.Zg);
		idsByKey.put(HtmlUtils.v1, StringIds2.zj);
		idsByKey.put(HtmlUtils.x1, StringIds2.yq);
		idsByKey.put(HtmlUtils.w1, StringIds2.Ek);
		idsByKey.put(HtmlUtils.y1, StringIds2.K8);
		idsByKey.put(HtmlUtils.z1, StringIds2.I8);

		idsByKey.put(HtmlUtils.n1, StringIds2.ge);
		idsByKey.put(HtmlUtils.L1, StringIds2.wi);
		idsByKey.put(HtmlUtils.M1, StringIds2.xi);
		idsByKey.put(HtmlUtils.N1, StringIds2.zi);
		idsByKey.put(HtmlUtils.O1, StringIds2.yi);
		idsByKey.put(HtmlUtils.P1, StringIds2.Ai);
		idsByKey.put(HtmlUtils.Q1, StringIds2.Di);
		idsByKey.put(HtmlUtils.R1, StringIds2.Ci);
		idsByKey.put(HtmlUtils.S1, StringIds2.Bi);

		idsByKey.put(HtmlUtils.T1, StringIds2.co);
		idsByKey.put(HtmlUtils.U1, StringIds2.do_);


		idsByKey.put(HtmlUtils.f, StringIds2.b5);
		idsByKey.put(HtmlUtils.V1, StringIds2.E8);
		idsByKey.put(HtmlUtils.W1, StringIds2.vi);
		idsByKey.put(HtmlUtils.X1, StringIds2.Hd);
		idsByKey.put(HtmlUtils.Y1, StringIds2.Id);
		idsByKey.put(HtmlUtils.Z1, StringIds2.H8);
		idsByKey.put(HtmlUtils.a2, StringIds2.rr);
		idsByKey.put(HtmlUtils.b2, StringIds2.sr);

		idsByKey.put(HtmlUtils.c2, StringIds2.q8);
		idsByKey.put(HtmlUtils.f2, StringIds2.r8);

		idsByKey.put(HtmlUtils.d2, StringIds2.p4);
		idsByKey.put(HtmlUtils.e2, StringIds2.o4);
		idsByKey.put(HtmlUtils.g2, StringIds2.k3);
		idsByKey.put(HtmlUtils.h2, StringIds2.d7);
		idsByKey.put(HtmlUtils.i2, StringIds2.e7);
		idsByKey.put(HtmlUtils.w2, StringIds2.be);
		idsByKey.put(HtmlUtils.x2, StringIds2.xh);
		idsByKey.put(HtmlUtils.y2, StringIds2.q5);

		idsByKey.put(HtmlUtils.z2,	StringIds2.e9);
		idsByKey.put(HtmlUtils.A2, StringIds2.g9);
		idsByKey.put(HtmlUtils.B2,	StringIds2.Y0);
		idsByKey.put(HtmlUtils.C2, StringIds2.Kb);
		idsByKey.put(HtmlUtils.D2,	StringIds2.r5);
		idsByKey.put(HtmlUtils.E2, StringIds2.f9);
		idsByKey.put(HtmlUtils.F2, StringIds2.Z7);
		idsByKey.put(HtmlUtils.G2,	StringIds2.Z0);
		idsByKey.put(HtmlUtils.H2, StringIds2.Ej);
		idsByKey.put(HtmlUtils.I2, StringIds2.oj);
		idsByKey.put(HtmlUtils.J2,	StringIds2.qj);
		idsByKey.put(HtmlUtils.K2, StringIds2.Zp);
		idsByKey.put(HtmlUtils.L2, StringIds2.fo);
		idsByKey.put(HtmlUtils.M2,	StringIds2.eo);

		idsByKey.put(HtmlUtils.N2, StringIds2.Al);

		idsByKey.put(HtmlUtils.O2, StringIds2.bg);
		idsByKey.put(HtmlUtils.P2, StringIds2.We);
		idsByKey.put(HtmlUtils.Q2, StringIds2.jg);
		idsByKey.put(HtmlUtils.R2, StringIds2.Xe);
		idsByKey.put(HtmlUtils.S2, StringIds2.ig);
		idsByKey.put(HtmlUtils.T2,	StringIds2.Ye);

		idsByKey.put(HtmlUtils.U2,	StringIds2.ng);

		idsByKey.put(HtmlUtils.V2, StringIds2.lo);
		idsByKey.put(HtmlUtils.W2, StringIds2.eq);
		idsByKey.put(HtmlUtils.X2, StringIds2.Yp);

		idsByKey.put(HtmlUtils.f3, StringIds2.J5);
		idsByKey.put(HtmlUtils.g3, StringIds2.S8);
		idsByKey.put(HtmlUtils.h3, StringIds2.ar);
		idsByKey.put(HtmlUtils.i3, StringIds2.Po);
		idsByKey.put(HtmlUtils.j3, StringIds2.Xl);

		idsByKey.put(HtmlUtils.Y2, StringIds2.no);
		idsByKey.put(HtmlUtils.Z2, StringIds2.Ag);
		idsByKey.put(HtmlUtils.c3,	StringIds2.og);
		idsByKey.put(HtmlUtils.d3, StringIds2.cq);
		idsByKey.put(HtmlUtils.e3, StringIds2.bq);


		idsByKey.put(HtmlUtils.k3, StringIds2.ii);
		idsByKey.put(HtmlUtils.l3, StringIds2.Fr);
		idsByKey.put(HtmlUtils.m3, StringIds2.wh);

		idsByKey.put(HtmlUtils.n3,	StringIds2.a);
		idsByKey.put(HtmlUtils.o3,	StringIds2.w5);
		idsByKey.put(HtmlUtils.p3,	StringIds2.A4);
		idsByKey.put(HtmlUtils.q3,	StringIds2.v2);
		idsByKey.put(HtmlUtils.r3,	StringIds2.b);
		idsByKey.put(HtmlUtils.s3,	StringIds2.Y6);
		idsByKey.put(HtmlUtils.t3,	StringIds2.k1);
		idsByKey.put(HtmlUtils.u3,	StringIds2.S);
		idsByKey.put(HtmlUtils.v3,	StringIds2.nh);
		idsByKey.put(HtmlUtils.w3,	StringIds2.U);
		idsByKey.put(HtmlUtils.x3,	StringIds2.L5);
		idsByKey.put(HtmlUtils.y3,	StringIds2.Dn);


		idsByKey.put(HtmlUtils.j2,	StringIds2.fj);

		idsByKey.put(HtmlUtils.k2, StringIds2.lp);
		idsByKey.put(HtmlUtils.l2, StringIds2.nj);
		idsByKey.put(HtmlUtils.m2,	StringIds2.af);
		idsByKey.put(HtmlUtils.n2, StringIds2.ko);
		idsByKey.put(HtmlUtils.o2, StringIds2.aq);
		idsByKey.put(HtmlUtils.p2, StringIds2.dq);
		idsByKey.put(HtmlUtils.q2, StringIds2.Cl);
		idsByKey.put(HtmlUtils.r2, StringIds2.lq);
		idsByKey.put(HtmlUtils.s2,	StringIds2.Kk);
		idsByKey.put(HtmlUtils.t2,	StringIds2.go);
		idsByKey.put(HtmlUtils.u2,	StringIds2.En);
		idsByKey.put(HtmlUtils.v2,	StringIds2.h6);


		idsByKey.put(HtmlUtils.z3, StringIds2.yb);
		idsByKey.put(HtmlUtils.A3, StringIds2.zb);
		idsByKey.put(HtmlUtils.B3, StringIds2.Ab);
		idsByKey.put(HtmlUtils.C3, StringIds2.Bb);
		idsByKey.put(HtmlUtils.D3, StringIds2.Cb);
		idsByKey.put(HtmlUtils.E3, StringIds2.Db);
		idsByKey.put(HtmlUtils.F3, StringIds2.Eb);

		idsByKey.put(HtmlUtils.G3, StringIds2.Gb);

		idsByKey.put(HtmlUtils.J3, StringIds2.Fb);
		idsByKey.put(HtmlUtils.I3, StringIds2.Hb);
		idsByKey.put(HtmlUtils.H3, StringIds2.Ib);

		idsByKey.put(HtmlUtils.K3, StringIds2.Lj);
		idsByKey.put(HtmlUtils.L3, StringIds2.i);

		idsByKey.put(HtmlUtils.M3, StringIds2.Ng);
		idsByKey.put(HtmlUtils.N3, StringIds2.j9);
		idsByKey.put(HtmlUtils.O3, StringIds2.Hk);

		idsByKey.put(HtmlUtils.P3,	StringIds2.kg);
		idsByKey.put(HtmlUtils.Q3,	StringIds2.fg);

		idsByKey.put(HtmlUtils.R3,	StringIds2.rj);
		idsByKey.put(HtmlUtils.S3,	StringIds2.tl);
		idsByKey.put(HtmlUtils.T3,	StringIds2.X4);
		idsByKey.put(HtmlUtils.U3,	StringIds2.W4);
		idsByKey.put(HtmlUtils.V3,	StringIds2.Z4);
		idsByKey.put(HtmlUtils.W3,	StringIds2.Y4);

		idsByKey.put(HtmlUtils.X3,	StringIds2.Ze);
		idsByKey.put(HtmlUtils.Y3,	StringIds2.lg);
	}
	/**
	 * The key goes to HashMap.get, so a null or unknown key gives a null id, one error log line
	 * and a null result. A found id is formatted with MessageFormat after quotes are doubled. With
	 * no params, a placeholder such as "{0}" stays in the text as written.
	 */
	public final String formatWithMap(String key, Map map, Object ... params){
		Integer id=(Integer)map.get(key);
		if(id!=null)return AndroidResources.getFormattedString(id, params);

		// Only this path logs. resolveKey returns null silently for the same miss.
		Logger.error("APlatformLang: failed to find Android resource ID for key="+key);
		return null;
	}
	/**
	 * Unformatted text from idsByKey, the same map formatFallback uses.
	 */
	@Override
	public String get(String key){
		return resolveKey(key,idsByKey);
	}
	/**
	 * A missing key returns null, while an id of 0 returns "" through AndroidResources.getString.
	 * Callers can tell an absent key from an empty id only by that difference. Uninitialized
	 * Resources gives "" outside strict mode.
	 */
	public final String resolveKey(
		String	key,
		Map map
	){
		Integer id=(Integer)map.get(key);
		return id==null? null : AndroidResources.getString(id);
	}
}
