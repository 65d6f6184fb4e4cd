package com.google.android.gms.b;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;

import com.google.android.gms.ads.internal.zzu;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class ah extends o {
	private static final String l = ah.class.getSimpleName();

	/** Time of the first initialization, in seconds. */
	private static long t = 0L;
	static boolean o = false;
	protected static volatile aq r = null;
	protected static final Object s = new Object();

	protected boolean m = false;
	protected boolean p = false;
	protected String n;
	protected boolean q = false;

	protected ah(Context context, String adUnitId, boolean testMode) {
		super(context);
		this.n = adUnitId;
		this.m = testMode;
	}

	protected ah(Context context, String adUnitId) {
		super(context);
		this.n = adUnitId;
		this.m = false;
	}

	private static ar a(aq eng, MotionEvent ev, DisplayMetrics dm)
			throws am {
		Method method = eng.a("8thKTouMXxhNGFXN3YRloOlspyRQ3isA2hRArgHZzcR3skDk1DoZmRjpwygHAJcK",
				"dEoUnqYVdGm+ibcomldalKWpAfv6ofMFyxfgH6ibGe3=");
		if (method != null && ev != null) {
			try {
				return new ar((String) method.invoke(null, new Object[] { ev, dm }));
			} catch (IllegalAccessException e) {
				throw new am(e);
			} catch (InvocationTargetException e) {
				throw new am(e);
			}
		} else {
			throw new am();
		}
	}

	protected static synchronized void a(Context context, boolean isTest) {
		if (!o) {
			t = java.util.Calendar.getInstance().getTime().getTime() / 1000L;

			r = b(context, isTest);
			o = true;
		}
	}

	/** Runs the tasks on the engine's executor, bounded by the configured timeout. */
	protected static void a(List<Callable<Void>> callables) {
		if (r != null) {
			ExecutorService executorService = r.c;
			if (executorService != null) {
				if (!callables.isEmpty()) {
					try {
						executorService.invokeAll(callables,
								zzu.zzgl().a(cu.ba).longValue(), TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						Log.w(l, String.format("class methods got exception: %s", new Object[] { as.a(e) }));
						Thread.currentThread().interrupt();
					}
				}
			}
		}
	}

	/** Creates the shared engine once and registers the methods it looks up. */
	private static aq b(Context context, boolean isTest) {
		aq eng;
		List paramTypes;

		if (r == null) {
			synchronized (s) {
				if (r == null) {
					eng = aq.a(context, "htQxlhNuP0RkT7RYSye17ngK7h4Urs/C+HYOve0HzEA=",
							"bLGgtpbrtT64N3//hD8IDVO8VVj3FiafEH0VPJ8feiCgy19MqRPM2Qzj7NhevczHTlZfPcJBwye43V1u4U8TKigrWk+JowDJS3AE4j5H4FStY1oAM/42vmxZFTunD3XcidzftNhW+VISm+GpJ67W77IlM9bkKlju96arvtEuXmyWGTsYqciUG0RmXnT6f3XfPXhiEusFNJNNrHmX4hKpG7ddaF5uigYxkhqbz3jWPpIhXkfRQ01fLfC0SnAMmS0HyZ/+QnNTO9psbpkfMnZrlr7nk3HvQtMtWqVe7+do7xZJLMPvq1ied5p6dPMXvZMeggMkTqSWLGtnaJR1Cz3Pq45yybKWUh+cIJP+rvIa59lGceTuu9w3UIGqoUWvdgJ5aD2zhYGkHwpS6hn18ebp1a9PsIr3i9T2g8XblAj8xJv16Jb23USg6GpSIsMcGD6aQU62IUvUwd6AbKr05ONNATVOQ+3zj6RoPmwk/btFtHWutSzYwYM1ModS1dA4R9xOtci5r3D6LG3BHhdfNc6BCsTixMNSL1doQYUxndkxjJvqv/rDNqbYoyI6JCdih0kki4CUla/uRteymlwcsb2hEpevTHAb0cWuqrLmAoablsPgegrMk48+d8jUExZWlkZbCneRPGP8AHioPvbMb+8ucmFJEnSclWVlr/6u8Pih+JfoolC2dBz1hSl2+fhK5DE4DFhR+VACKOR75w2fBc+cJZUZZid1HdHyaIx5GspsGabKakM+LGKI8Pa5L72On4IAy4TNljW8qOJpghABXtzfRPchwBw0MWULNC1hNxlwaKvYa0yUNtv6mGJeipwoig7WTqUUmePfOQZkE3GBY056nwMoTIS8UdxAg/FLpbuC3CpMFep1Bg8kQArDlRbZ4nLSBt/oYb42EMfnIQ+cbcdAW1ARzVmVlYwQxJ42HdPUFBQJojUcG8jBbBRHn5SAxyRJ4mWccOs2uIrKfeqm3qQSyc7Celxn3LfJ/QwBzASYXNkGxTXRVAqgUSJcIoq6Fu3RpbuUa9Zpgcb8GVLZOfYaMl0t7pioDM/sU26W8VpLKXZW7Vd4eRA0oYjV+bmFEMdLoPdsWn/39wf0Wj4/3EvnSZ9+TX5QgC4AjX9gr4wtAwmT7NppXnnNwN1DGU8gvMnHb/38/XYmk9QuuV8HcrfIp9nmnkVdYkgEJhSC4RGhxN8eINrikc3WqACZxgeBhfryV3auhQrtQ1Ei0wx+te3TdoJ2FiTjpyPOdQknMwii2wjyp6FqA6yJPPW8X3RpMPF9D7tc9L+DZTdPaEWq74oL3F5bGG4nvJrUgAAsdlkmgl5KX9LKHQ99/bZVOC+OBjxsWNcKwOF6JqVX+BEqF2U8QNqutbeUtbWo5pIUXIPBlkV3dvCrEWWiL4M9yzBxl6k0mCp3fCxsTxi4W7hkq4jqOb//Wb4jZSfcf2Cvo/A5rWGUjbKsmGp4+b9K67Zf6eutLCyeiKqpylJl5XJHKsGhc8OuDBwSK6/Sf3vumV8Y0KnpLCOkXZcjrAqM/FHEnoEOdEEre0cGVrrnbTRgee5ByQYXa5oijM6EMM7yQYOa0tXZYQoGH73dQ1IICkrMwp699jcY34TR9gwz86gf2GFrJ/NoI6C2sRiP0rJHLtrtqWAyrj8wPQrYexUVAv7or+0Q7UeQQmdTX9RHpJ8GuNVysl3ErB1/cBot8YIb1DfwjGpB6RLIFZAMLX88f/gJ3xcbSyhCN7Q3ccdiq84mgrQB+OpLlhdlXObeWGA6LijjE0DZ8G14ihISVkuXNK96HT7poAbc/5awMmUzTIL/x5UfBm4LTkY1TiUjARmWzfGCUxYxm8EB5Zg/wri1Z5P/0Ql0xqSletpcj+TcXxAR4NvfBtqadLN+RzkUgj4DfYZNcyzCAAQg0DgLjBfsv1SNV4yru5TktaVCf6PRewGOWflOh1ODdQWy/lVLNRfDagJRC7hAxPiRel9iWov59013O/PX1Ng35O3yfR/lQqAhWswRHO5rKeYjRzM201RBXIpejJcdOtkyiEhM49X8sZzmOEGI3h3uwaMSwC6NJ2oeH/bR/WdS/HKtNAPtAkV9RICaIR865J3nMtkYHHqoHA5/vEGBldsTFv06zbQoFcn6bnroadrEzNDu5ohetPd3V3tBxA2ZCm8ehcyZuMhpzudjS01nCQ0AdyMPnHfVOOreuJMIIAPtQXKkMRaBweGiavNkdHBYLmIg1gvksaQQgWQjok0l95/2YbFUk+Xs04uRT/ULxZCtDzlQNqsnjNfJNyHvrGx17VfCBdolqeCM0SxPlJhAhz44cJ5olgxzkiGZvrcSHU7f1RG6laETuYSXwmQSZoilI0rbJGgz4tCrIDiAr4EvVsyBLyN7Ke1HgkMhd8Z2HEHSn4dy4wfFdp+UZTVPxHe2zKmY+lnyj7AdwKvhBbxFIHYyGvyFeyHKqgPri84opV2JyGtETB4ULvVyDF1sOqOZtv5ED4aasxQIa7MsJr9dICBViklipu5ER6ffIQi3vgdkWpx2zVinX3Ghch4sypLsiOjRO5A0J4iAh9GFXUOcCeewiPv7/rV0G6XNvSAUgkTUbKPuyLLcF0VC9QsZKageQdgqIPw2uyL2eEwlysdMfQ9sT8gP3EBnMQbl2mgn2xB5tV4vagYj/buJeNo+oO+X2ZVE/aBA7f+AvDsZm6lifoGXYBDAik4akoESco+CWkosG3r9n34AeI9AgEusJGnDfVLYSQp4/qYdWVNcROSLB/93sTAlxJhMq/bMuhCyohDpzsDqaLPu5Dh6cOx+qyJf2zI1zOqcGHlMCWwqt+nFGo4upCkdhPwdd1mup450YVd4/CW/VreuEKdskjX6wJfVJiMEcKE34hfibncBVIv00LSrtVMpBmQWrJyFG2s16PG4acpm82/Hv9QD7+NVKCed3mXU3mpGPmHBTBQAp8yEo/6KSTsh5jBsxk8sMbGfdOjMjsGP66tasUTE83LVzlUrbMJBRMZevTRaOUDIvTIGcxJZhypyGqKU5yP3zM5MAHioTQw6z5n4558Y0vkHoVxI3CTe2kD9N+x0N7CHhdxXyUFPPGNbNEqS/nPc6d+HXtlCepyOfCWouy4w9gS7LNvtpQxnqT3X9JLWDRKmbM+4+rJMAKmtge3Jh8tO6O8Vj658RsnuzE4BH9aIIYTrTZbVLY4HkiGt0MRBoNLDWw+fykgzHAbFnWJFkxxc6C4cPLvvNMX1O5E96OYgdLMIbZTQB7vrp35Ju6xkBu/KHSvCoknNZup7FBwsdaCzacDXg5NhkDeXZeTyA3p6xutRnNn5i/2TvpcLmXBRByv46pXRr6WBE2ilNPEsGVJugMfEO3+36bdbN0XeDvfzITTlFI1hsWoOVpicLPW7syPgWVTrwrNGGBl/FghNu6xnMBh6OOUNkEobC5xzZTiLNaUzxhvVRfX59/piuX4x+cEmUn7Bk+89Z/k3woU/JoohFcUneSX/NyKrCGmmZf70f7PVw/9mHH4n98hG1A7glOhOsdVDeLzRJBDDchbTT78t4EejoEhsjptqZk7X3CQ11Crp5GkYPsw8nQFK0LOaLikmMiZlSUe4o7gAFD/0whX88OiDOdxneWIoFJAl9kPzfvaXIJZzLkPlXk249dPlPEpwRPiBVv4UJKwxkmE9mnWmTZuoKBCdAqCGh+G/SabAQScPcXqx59/dl9TW+sZCkpHH+gf5GwlDThgabJ9gwRt4/y3q5u7B0QUvXrQiddp2muX2lwqTR1HhoRsQZfkkFwcEfQlNDARrqjAmOzatXDnKhWQZWTKvtSbm1y3zyd/OlTmCJKu6GmB4zwHiIi7G0hEtKx8kMR+JeFNrnOPb2aIkU2VSzurT+QGaPTVJ0eCeRS7q7/2loiMn0b4gJnzlhOsZ6q/vf0M1aug3q8UrnuChl1L0UqOozB9fAYmj2DZmNR9KQAuaI4ZXiSSV5QdybA3n/AGjckIHsfbVPvrVNnEFUKIPg/1t2BrbdS9sjYWo+zfKfFqiFXoqPC/iUQKcJMDZjpLac6OtW+P20xkquO3OYSefi9djgb1mQmSKqeiMkWvxQUmEkRytj4yxZqB5H99+lzJoM+XbHnGLR061swgOgCglYs6QmJhPEWu5lqPJRz/ircPsbOi4FZZvtWnwU8IkDqX+C4BMMh1IHbuGN0aQXpPbM7Li6FdosT7iXCATOCVyJSSutg68QzcG60Uw6mk6IhWNsD9zP7A5acV4xqqdGQ/K0wVSNlI1WYXcaFwl7k6H2Zy0aM/gX28GK0yM5OCxYakq1lLkSo4n5qE+/LkZnklqOvyyhJ4HxEH0rgpIZmSnjwL2WZw0Gu5ZmebqbwH0eWbr9USmEyk0wVC7rrXooxUVjDC/RaznRfxJ6nD15+9riOtSbmgKJbGuxSLN6jVuX3Q+crZjRWsh6wnigq11LEomivwkA5pcI3/5YByPdHObwvvU1eCqlLj0GT2Bd7kJ3FMGWfb+DPIzwxpypr1rbjTUz1bVYs/Y60D8TqAp5F52Pv/tIF8N4VOoGjUN9kV4sR1EAVuKfaMVwdMhQL1h62KXbX5TsD7LfY1g6EYTORH82W/Jl+Kb33OwOZ2VrmB7L7KnDTtSHMHNJx4swPwOiig/CSqRN+Lc2ru0l9Y9nq/hLSRkof+yH33AZes7vGakJI2rmgnQiV3Q/ZP5XSguyn9onsP5Fcm2JFZDyXqKHRQwGbAC3407Y+zUtrNagjXYXS/97mflijl9Ti0BWLcCqPJxfjAWJ7kMaMPAUXz5+BEue5uJhPWCOvxnVoh7Ajn3IikdfrGhKBnMxzpBNFwVnDExexBPi6svA1M8E/RgXc+m4k1AiqwswRNIPKZgTC5au39cNA/MR9MD6ziu93kIbre8akpObTOZfqoF0gDPxVmcAsCj1JF1GoWjAGmGX4B0CLjaEsbeS1JAMGBnipLsb4oB8DQJR6BG0XIMBNzO+OF/1tP+QQb1pwB0h9sIMfljnMlB1/Aim5g5aWEJoHMfh2p5GJsHa4rmoN1foWr+bTGfrAyTduEdiNGOakDZj4T58UpRuDyxBPa+iM31nMomW9yL0raSfUoOKSpwoNnHbndlrxJSiQhjV5c4UFQ4davNpocrNLM6ep/DvZ631X6V+mTuVEcwVPRncfgFSMtYpxvL09J4c/rw6m6n69tu8wu8VupDP/wLy68nR7p9ORJMBMwvVg6XQjSMy49Xduw35mKM+vgiz9SGbSn8oEmtvYQ3NQprVUjuYf+Kb/fUfQM3gUHQK261N1QJJ4U4BbBwYtFiKJFeQqsyPyGpuVgaAdy612AqGfAZx7MiZYGjQs9SQNZoVnUCj7d7uO1Wil9ihGHrwQ8U8l9Eyz2ztMCe04D01Gly//c79tJPPNvUEZT2m2l2vFtTOOeE66s7/SV9MdyG17eGR1hNW0qvi5rQ6kBI8IWGJBOrmpQrZGhaeeca+B+aPqNzvCB5ieleRuY67vo6ys44FAIGVr6xMos/mS490CQoI9gpx2nT4+I67HQGgyj9KJOidnQhxlqOogRL/5d2uOyzFxhatpI0/sEyI8aPSzJAiuQBdle5CyYp4ILI/HkhzSHaoivPpKWRkNAuok2rm+iPy2gl0CzZZV0bGzpZU7ZCYG2814hAfsoR8ncXZ0Yewo0rEu2J3kOfrTIPsZ737+ZkKRqAB7zluAQBs8jOcKH5EvPt2Oy3eYONgtD4Y7mjOLpm59uy3Ru60t+n7kjyL5xJuW6fsIEJc14E/lRihZ0K40bK8zKDP1QXA7NDddRWQayduZQKIBkAZrwF4t+l4iNO572iEFRUZxHsI5mmIVGczIINYx8stOW+p8lgeTbeD77yv1fUBSpBRNejZ7EiuGr+fHFwq+p0ZTtjSNDDlDiDwSuXfqVYcTtbpqhdVP00kmsALIrOCU0U3Ur/PjhHqzWtD0dpSL2BeT74x78P/bi2nBrWbzJL6vPOZoEEdINMmUnvy5TIPNbywFQOW9T5u3r4tUUHVK39iZOqDmGMmuaeVajbpwwwTNgyeYk/GwBpdK6GWue3otbqF6RndulQQdPdWgRgUaXIXN/S01ZZasTV+vBtwdZ99AjuO9vTPqEkL+q1gnlNzv/hhM+pdVpmRByLnau1WF+Be//lZ0GrCPDd9ybH60Ueibh58Q3ZLtg/kg2OLCIkgfhTjkajURF8Qx3yxH98te4ttMIhn9Bb1VR4vCAFYNKVKJ2YX00/Z7gUGrdOTAHxsY9+xh7J07SmEKOaS/aPS6akLbRlLZcIWnkdi9u1kLP4knkYjhuTRSh2RlGeoKEWBeTfEvtaV3BmGUKrPPGlUdSvKDWmKstNLn+LQlrYCJU+JNG9TYobfuMVWJagLSehkbluMnjYW69LHHhoBsbm9hQ5JYroJdvMdfZuMQHqcTTU/c8IllYiRo2nmbKNK6D1QtoQw17WN5DMO1n3eJCyDV/at3S6FHUXs7mrxpOQ7vsoQVExs/9mg3FAn0CGwX2vx7HmNN60o8kjazAgVLhzsgR1LPtfKTG/nhPHFxhR1JO1L/mf/R5axSt3K+u4eQVeaPKclQHU7iH/haYq1I37KGSM2pNtvnFjw9lyporj+C0HTNuZY/CSBw8tV2E6eF/oJFL5rldHmZQFa5awkvi674M/jrZ2lX+IfBFCu3gNsS+CTrkBhcc7JroJ0PWhb799ge4FjbPfMYRLEO/Tuuxwdk6Sia5axqYPEcCAZgSFiT0q1b9nGl9dw+kvlUN9zSw6R5yac4x5wNBQA8NTlGvKix37opw91fO7s8Li2zdGYSMyfAQxqAFw9yX7WM98jpX6KPhVIlmxkRNiEFjDfcmgmKPB6g7OgCEEyg6K5B2FHe7blYuvV0OtNXCwcShQEAbgPAYfLjduKX75ESw0cmP/1pUi4NOVBX47bN142elmLQ/mfTGDg2OMQSREe5wuSQEMC0YLyY0+QUASnxSbKGO76fnUyD2B3ietifgy1hYrpcivq7HEDlB1Hggu+a67gDTqfkPIEonN2yRimx/FObm7hy+l7N7mDsvaUGc8WqyMkrEySZasWul7wCitg799QkZFGxAX8e1lB7v3cDuQmR2vITRoP6tJvrGGdmhg4bYkplSTGxXYrPBX/HX3MoTCa5pqy0XRrBFgkwVpNFNFxJXlH1SCAHosKuElAaqxQ9Fm56f85yXm8qRZNs0WOBJzgMJ3CAsPL4ccVdD8sIgo3R4v/VWDFpwhJxRYEx+yRXKhyKvPQqufjv1+nqMvSD/kjUvQRkYzsGYezEedPVEFRZR+wmz2UUgQB+VqSkSmUTFJe9AUrFZuNsjn7Xhq6XTL3h/Pf/XyVKrOhTZoMbi4Nfz/GL6CDJUb2Ace0w9ine8qP4Y23FzKXIOxtd2uhMRzR82yJ8D2iGRv+fonAHglV/0EAljIxZifjWYB5mG3tLRW9gWZXh26JoDxIkXlafHzYXiYVLWse4+QJQ5OFQy3k9PRH9GoYiBZ0kFFK2qOnaT0rPa5Z61oF1BBcEra0xICDIK3Ir9u+k2//xKiPSTTyq4EqWzGBpzHC9u7ZhHyZnLDSon2EiS1LnkLA0ttFjPJmAmfvmjxRCfcowZ7futX2ds4fixaRU7fPbHf2d2pGdUNwxwAsr+wxbXk7v/8Huck2mxtnilwCUlLnR2njWG9rAR5qa7qaJdYWFisZaimI4Qe0zDKSU2kmq8eRddHI2KzRKpfwsT3wzlW2LTz0Yb+5Mk/KmQXXozrdFjQ6UJ5zn8kme9wmXB0XwPAwrQDhswvfNtM1qOIhuONoT0u9k1RX1szUKYwbMMLjhfBMwK21AvRc2zUF1tlnYvEADH4zlrjlVg5SZi5AU0IVRxxy6w+KhsE/70fkT1XVo6KgxWFOKgP/qziaqLs6oamtK4qwn8pYJQbHp41LntF5Cwavd7/U9FNjKmBglRHlXxKQxOKSp4PqoDt10JYjLF37wuLPbtClhPCDHgwQo/pJkyoZDUdIhdQgTx6Y9qWvEy/payZwLf3t+Jz2DEINqqYTf9lzQNtL3LMH62RuCDN4SvapixH6T9vrvLa1vsY9JuiNdO5zxRkVvyjyhNxQ72OGsprrde7B/eXfKbEHofFUqLmajMMWjcWS3/VLEFq9Oleo5X8N7lj2CVGo0AhEfCFEDTUnvQCvgBfc/w3ck5tmy7wFAO2yyhddTmmK401u69+M/gZ0weqRZ8fsA1y8ozNm0T5pc4PQZsgDaYo5jjzW9EwZ2O6cy7JnOmRJLkg/qbQynfuZG5GKorlQWTFAQy/ZTIYb6P2koyFmcpCVVGpTLHOERhBOF/9060P6MiN77nhJZyrDGy5G91eTDLIwlMBPoBvR4z7DEFJuEBuhasy3SLT7BUDWgGWuBENShb55uzD1cLxTJ+yDehlrRadiMd0QCgrITgPI3qgRd9jey4Zb4UedVRNc/2NZUl67T9CEZXVFBkA7DmVQ2jWXZYlRB9EBsGYfeOPOrzyGdQZFsg09yQoRVkDnAro5WerXHtkta3tpxmKDyQcf5kWXiNlfpe5A0BYWu6K7ib3tbT38hvgQ6BmavuqhgfMCiI1f1+M3maSV4HUQXrzOHs9iD/v/MfaTrRBbcaNdtbMesAXscyWDnA7iBxn1INvLxg/4I6dujmN8gS5GeK4poGXepS9+5EbgCF8+vnfgcq3EqUdbReZsRg4AvUwc/DOiCoeR91TWfBL5F6df58bM9OX6qiLZQp6uErpLqZ4IytcgWVGdx946HFfQEXIWzgvbM1P3JUki4q5tbVPPGmH8F5AvoMvudUVs7IkjiOkL1AFAFsgtntf4XRc5cwmRtZfAiuYmlkSeb3aX3eJXW9RspgyToJLMW0ot7MmWBesuK4tdZuML1fHiwZo8SnR4f2BzGGxI5/dyKW51OOhFiM5H+WUN2KggyR/+3Nr0qJvv6mOKzhyHiowDdYJUURKLrKoPL1Icypw/tdeyeBHod4JXw/1Pl4q3AaGoyg/ewI8U7v4n2lPR9RvA978uYUF4aQqujWRqdJ3998okYfo67SqzXJOf78H3BUsFyyLdDUP9yz8KsD3JEUbh0PYPdbm0gsoSmLsku1jkBS6M6in7JPxnl/7XKycuNT1nnGIzw0sX84r123cU9OZnwzjcoJodfSWbDhfvnM32wn7lMT0+q24sTWfBm2L15A9ipzilSVqJGz7+sof38N+9odX8IksZ7lOWnmwF42PrkecOA5njF6EKYfHFZjmMEXpq/eRzLNxd1qCCTB5YIE+gYwrBWTbsFZx5DeIWUnBGCUxqE92dJvL/5GOdAzDZzVegf4yZ4Q/i4OBsz/bwPz0mB2rxCKcPfN3/bA1XyIsEp6zFi8tngOb+aEzlZHUQlFK4uQsxYMpEdPMD6yXo/wIT2JgUJHT18UxwG54xVPNTDxyNAR0tsAcoINSO/XE12xAGoOP4dET1SPaWYJXCPvCVXK84BPcHzgvdKJ7ERPuQZbqbZgcKbLqDhWwDUJQI9vgCq+aZuzBmRA1rfWNZqUxu4QF34VIPsl9VWqxgkUa0eUMbJMbs7TlWDXsUfJbFILp5mI87W8wIEQ3y1ElyCQjgKxVNPywrKKTZlLjyqZPUFOkEyFZKUwzF1h5Y6BQwxybyEcD5E51H6BChCAy+7OCINIV/53edU8MbDQnNm17NM1OaBZa",
							isTest);

					paramTypes = Collections.singletonList(Context.class);
					eng.a("aFHrcSsGZZ1DXNJWbW+1+aHDSuBw4dCS1eWVczFeS6KIsRZQz8pwwUpB0acHj4QZ",
							"P1VKirrvIXL9kYWxC2W0LA2RVwAKzMAVx9RCiDD3gk4=", paramTypes);

					eng.a("QsWGewuTHeSMIGy6d7awFRFxYeh+iLgKK+c7j3iLtpBNz9hPJy086i4crMXmU4X8",
							"7T5Z55HlTCQdMwC+NZ2OCCC0/x2RIG2fuyfNrc29pko=", paramTypes);

					eng.a("dIuteEYY9ny6cqWSJs1EJjyxcGa6PJ1hlz5sG9LWrMSFTSbYPs+N8HT2OuIys37b",
							"Lig7Hm66JvROV65Yqfmzai3leIzBWkJTaA9u9i/zqqI=", paramTypes);

					eng.a("uD3bRooqUG3fjwROo5o07gPjiZM3UWDkTiyy5ROLEz9GD8lxjOkQJaTOkPw/kUOj",
							"koJU3o2oy/bvs9qR2HvSwsCFxMkHZPv1D1UQ+en0sCo=", paramTypes);

					eng.a("2bKXmHUoXawGOSPdoH7LS+a3yuqnRhnbJX+ao/rM6cSnbqLPjLrhC3xugvdAQ0xB",
							"auADJxKeaHh4otmpXcDUa3hIMmsNrEW+kR6vqLoPrWM=", paramTypes);

					eng.a("gASYq04wORX0lJmNaYd5eyRid8YAvXFi/xjMtQLOT2/VzXvrGxZ+1ZEA14zD0OHH",
							"UzwUYndaRzoObWg6yRUPYhRly0jdG+4pP1gtNJuQ0fc=", paramTypes);

					eng.a("ZGg9Cs5t/hrLdHUh6La76ghInGWJBkOhXrl6urwXCZ9SFDKKTeHy6tALBiQYpti9",
							"qTmmtnvrC7m9XZvafWpSphQ4kdMK2+rxRpKeXtwkvzA=", paramTypes);

					paramTypes = Arrays.asList(new Class[] { MotionEvent.class, DisplayMetrics.class });
					eng.a("8thKTouMXxhNGFXN3YRloOlspyRQ3isA2hRArgHZzcR3skDk1DoZmRjpwygHAJcK",
							"dEoUnqYVdGm+ibcomldalKWpAfv6ofMFyxfgH6ibGe3=", paramTypes);

					eng.a("VXHjQp5jfC8WO1oB709/sGOTJcUHDHU6ZeRgAEz7XztnxU1rUcrKoWSfrDrsVjXF",
							"CZ9/la0NtkSfaw71ApPjCbIFmA+8V5o/c2g6OyCqWgE=", paramTypes);

					paramTypes = Collections.emptyList();
					eng.a("XPOjShY/7HIOVRHp0OYeDuIl1VS90P7+NQmckKgzp2+RQV6rLoNdXNpJ0Rhc/XYp",
							"ouC00EuUSLnXZALq/888uH8UJ/aT8/8RQjPZG4/k4oI=", paramTypes);

					eng.a("2sJWQpTWgnk0xZL78nhUiCUg0zgHZxMP8HB+2SHiZarFL1jtgpoW2oiA2fA9gLOU",
							"3gMeeahHE4CzWIaZomsRdjiqTuljcHetPAV6GR0mNSQ=", paramTypes);

					eng.a("1fmT9QsimqEMH33QfqkAh6zphyspw/kUXGP2aAi7a3b/KxMLzBeWzw0auwtpQ58w",
							"YkknOpz4v9isHovq75l3ozaGB1zKe27UcmcfwUjAMxI=", paramTypes);

					eng.a("AScU0vkCPd0eKQKpKyg7ntE7XF9rokSV4nBptSG6bphbjNqU5DJJfRsM6apSPXXF",
							"imiDTda/RhFqyCH7d/wbSUBDSrgNX8xcQXaMVGWpqvk=", paramTypes);

					eng.a("gLABwEjjh4I5DSEyFlZ65gJMFDaBlEVmo3CoWDYTiwc4eygF56Iolakoq4FczhBm",
							"WPiQ/sABtFjxJKOv826BBT+W62qaIqlsC+N1EVR5g9T=", paramTypes);

					eng.a("zO4Bg+d0ondmt6GIXMLTUSl5vdzAbdhDvr2+MZNP1MgNyPzdF8PlAtqm0m7NLpR3",
							"G/WiBbkEMMI+dJPK30Yr/ttuAsM4mwbDSpZFWK6xYdI=", paramTypes);

					paramTypes = Arrays.asList(new Class[] { Context.class, Boolean.TYPE });
					eng.a("L7sbDlRIWL8qmLgB4WptslY0XmHlWIS5vNXCRQs6DRqJDy3ccoYkLTYKPWFC8upB",
							"khmOpDGXbmpLKjDJYyfAGIk0TULp5NeZvlT3IFbRXcO=", paramTypes);

					paramTypes = Arrays.asList(new Class[] { StackTraceElement[].class });
					eng.a("PlJf5YgiyPTsxRReOJCV6nOkmfOFyp7p1VE8jjCVsWunWrz2EIPrKCg14lnrhv/R",
							"5Cs90AsXun5ztNn8+aCnpGt64dGY6/CMEYadOhkyPVI=", paramTypes);

					r = eng;
				}
			}
		}
		return r;
	}

	@Override
	protected final long a(StackTraceElement[] elements) throws am {
		Method method = r.a("PlJf5YgiyPTsxRReOJCV6nOkmfOFyp7p1VE8jjCVsWunWrz2EIPrKCg14lnrhv/R",
				"5Cs90AsXun5ztNn8+aCnpGt64dGY6/CMEYadOhkyPVI=");

		if (method != null && elements != null) {
			try {
				return new an((String) method.invoke(null, new Object[] { elements })).a;
			} catch (IllegalAccessException e) {
				throw new am(e);
			} catch (InvocationTargetException e) {
				throw new am(e);
			}
		} else {
			throw new am();
		}
	}

	@Override
	protected final ar a(MotionEvent event) throws am {
		Method method = r.a("VXHjQp5jfC8WO1oB709/sGOTJcUHDHU6ZeRgAEz7XztnxU1rUcrKoWSfrDrsVjXF",
				"CZ9/la0NtkSfaw71ApPjCbIFmA+8V5o/c2g6OyCqWgE=");
		if (method != null && event != null) {
			try {
				return new ar(
						(String) method.invoke(null, new Object[] { event, k_2 }));
			} catch (IllegalAccessException e) {
				throw new am(e);
			} catch (InvocationTargetException e) {
				throw new am(e);
			}
		} else {
			throw new am();
		}
	}

	/**
	 * Initialize engine and collect all the signals.
	 */
	@Override
	protected final f.a_2 a(Context context) {
		f.a_2 adRequestInfo = new f.a_2();

		if (!TextUtils.isEmpty(n)) {
			adRequestInfo.b = this.n;
		}

		aq engine = b(context, m);
		engine.f();

		a(engine, adRequestInfo);
		engine.g();
		return adRequestInfo;
	}

	protected void a(aq engine, f.a_2 adRequestInfo) {
		if (engine.c != null) {
			a(b(engine, adRequestInfo));
		}
	}

	@Override
	protected f.a_2 b(Context context) {
		f.a_2 adRequestInfo = new f.a_2();
		if (!TextUtils.isEmpty(n)) {
			adRequestInfo.b = this.n;
		}

		aq engine = b(context, m);
		engine.f();

		try {
			ar touchSignal = a(engine, a, k_2);
			adRequestInfo.n = touchSignal.a;
			adRequestInfo.o = touchSignal.b;
			adRequestInfo.p = touchSignal.c;
			if (j) {
				adRequestInfo.D = touchSignal.d;
				adRequestInfo.E = touchSignal.e;
			}
			if (zzu.zzgl().a(cu.bk).booleanValue() || zzu.zzgl().a(cu.bf).booleanValue()) {
				ar touchData;

				f.a_2.a_3 touchTimingInfo = new f.a_2.a_3();
				touchData = a(a);

				touchTimingInfo.a = touchData.a;
				touchTimingInfo.b = touchData.b;
				touchTimingInfo.h = touchData.c;
				if (j) {
					touchTimingInfo.c = touchData.e;
					touchTimingInfo.e = touchData.d;
					touchTimingInfo.g = touchData.f == 0L ? 0 : 1;
					if (d > 0L) {
						Long sizeAvg = null;
						if (k_2 != null) {
							sizeAvg = Math.round((double) i / (double) d);
						}
						touchTimingInfo.d = sizeAvg;
						touchTimingInfo.f = Math.round((double) h / (double) d);
					}
					touchTimingInfo.j = touchData.i;
					touchTimingInfo.i = touchData.j;
					touchTimingInfo.k = touchData.k == 0L ? 0 : 1;
					if (g > 0L) {
						touchTimingInfo.l = g;
					}
				}
				adRequestInfo.W = touchTimingInfo;
			}
		} catch (am e) {
			// error getting touch data; do nothing
		}
		if (c > 0L) {
			adRequestInfo.I = c;
		}
		if (d > 0L) {
			adRequestInfo.H = d;
		}
		if (e > 0L) {
			adRequestInfo.G = e;
		}
		if (f > 0L) {
			adRequestInfo.J = f;
		}

		try {
			int size = b.size();
			if (size > 1) {
				adRequestInfo.X = new f.a_2.a_3[size - 1];
			}
			for (int i = 0; i < size - 1; i++) {
				ar sig = a(engine, b.get(i), k_2);
				f.a_2.a_3 timingInfo = new f.a_2.a_3();
				timingInfo.a = sig.a;
				timingInfo.b = sig.b;
				adRequestInfo.X[i] = timingInfo;
			}
		} catch (am e) {
			// error collecting historical data, ignore and continue
			adRequestInfo.X = null;
		}

		List<Callable<Void>> callables = new ArrayList<Callable<Void>>();
		if (engine.c != null) {
			int sequence = engine.h();
			callables.add(new ba(engine, adRequestInfo));
			callables.add(new bd(engine, "1fmT9QsimqEMH33QfqkAh6zphyspw/kUXGP2aAi7a3b/KxMLzBeWzw0auwtpQ58w",
					"YkknOpz4v9isHovq75l3ozaGB1zKe27UcmcfwUjAMxI=", adRequestInfo, sequence));
			callables.add(new ay(engine, "XPOjShY/7HIOVRHp0OYeDuIl1VS90P7+NQmckKgzp2+RQV6rLoNdXNpJ0Rhc/XYp",
					"ouC00EuUSLnXZALq/888uH8UJ/aT8/8RQjPZG4/k4oI=", adRequestInfo, t, sequence));
			callables.add(new ax(engine, "AScU0vkCPd0eKQKpKyg7ntE7XF9rokSV4nBptSG6bphbjNqU5DJJfRsM6apSPXXF",
					"imiDTda/RhFqyCH7d/wbSUBDSrgNX8xcQXaMVGWpqvk=", adRequestInfo, sequence));
			callables.add(new at(engine, "gASYq04wORX0lJmNaYd5eyRid8YAvXFi/xjMtQLOT2/VzXvrGxZ+1ZEA14zD0OHH",
					"UzwUYndaRzoObWg6yRUPYhRly0jdG+4pP1gtNJuQ0fc=", adRequestInfo, sequence));
			callables.add(new bb(engine, "gLABwEjjh4I5DSEyFlZ65gJMFDaBlEVmo3CoWDYTiwc4eygF56Iolakoq4FczhBm",
						"WPiQ/sABtFjxJKOv826BBT+W62qaIqlsC+N1EVR5g9T=", adRequestInfo, sequence));
			if (zzu.zzgl().a(cu.bq).booleanValue()
					|| zzu.zzgl().a(cu.bf).booleanValue()) {
				callables.add(new aw(engine,
						"uD3bRooqUG3fjwROo5o07gPjiZM3UWDkTiyy5ROLEz9GD8lxjOkQJaTOkPw/kUOj",
						"koJU3o2oy/bvs9qR2HvSwsCFxMkHZPv1D1UQ+en0sCo=", adRequestInfo, sequence));
			}
			if (zzu.zzgl().a(cu.bj).booleanValue()
					|| zzu.zzgl().a(cu.bf).booleanValue()) {
				callables.add(new bi(engine,
						"ZGg9Cs5t/hrLdHUh6La76ghInGWJBkOhXrl6urwXCZ9SFDKKTeHy6tALBiQYpti9",
						"qTmmtnvrC7m9XZvafWpSphQ4kdMK2+rxRpKeXtwkvzA=", adRequestInfo, sequence));
			}
			if (zzu.zzgl().a(cu.bo).booleanValue()
					|| zzu.zzgl().a(cu.bf).booleanValue()) {
				callables.add(new bg(engine,
						"zO4Bg+d0ondmt6GIXMLTUSl5vdzAbdhDvr2+MZNP1MgNyPzdF8PlAtqm0m7NLpR3",
						"G/WiBbkEMMI+dJPK30Yr/ttuAsM4mwbDSpZFWK6xYdI=", adRequestInfo, sequence));
			}
			if (zzu.zzgl().a(cu.bt).booleanValue()
					|| zzu.zzgl().a(cu.bf).booleanValue()) {
				callables.add(new bf(engine,
						"PlJf5YgiyPTsxRReOJCV6nOkmfOFyp7p1VE8jjCVsWunWrz2EIPrKCg14lnrhv/R",
						"5Cs90AsXun5ztNn8+aCnpGt64dGY6/CMEYadOhkyPVI=", adRequestInfo, sequence, new Throwable().getStackTrace()));
			}
		}

		a(callables);
		engine.g();
		return adRequestInfo;
	}

	protected List<Callable<Void>> b(aq engine, f.a_2 info) {
		int sequence = engine.h();
		List<Callable<Void>> list = new ArrayList<Callable<Void>>();

		boolean isAppLongClickable = false;
		if (zzu.zzgl().a(cu.be).booleanValue()) {
			isAppLongClickable = true;
		} else if (zzu.zzgl().a(cu.bf).booleanValue()) {
			isAppLongClickable = true;
		}

		list.add(
				new av(engine, "L7sbDlRIWL8qmLgB4WptslY0XmHlWIS5vNXCRQs6DRqJDy3ccoYkLTYKPWFC8upB",
						"khmOpDGXbmpLKjDJYyfAGIk0TULp5NeZvlT3IFbRXcO=", info, sequence, isAppLongClickable));
		list.add(new ay(engine, "XPOjShY/7HIOVRHp0OYeDuIl1VS90P7+NQmckKgzp2+RQV6rLoNdXNpJ0Rhc/XYp",
				"ouC00EuUSLnXZALq/888uH8UJ/aT8/8RQjPZG4/k4oI=", info, t, sequence));
		list.add(new bd(engine, "1fmT9QsimqEMH33QfqkAh6zphyspw/kUXGP2aAi7a3b/KxMLzBeWzw0auwtpQ58w",
				"YkknOpz4v9isHovq75l3ozaGB1zKe27UcmcfwUjAMxI=", info, sequence));
		list.add(new be(engine, "dIuteEYY9ny6cqWSJs1EJjyxcGa6PJ1hlz5sG9LWrMSFTSbYPs+N8HT2OuIys37b",
				"Lig7Hm66JvROV65Yqfmzai3leIzBWkJTaA9u9i/zqqI=", info, sequence));
		list.add(new bh(engine, "2sJWQpTWgnk0xZL78nhUiCUg0zgHZxMP8HB+2SHiZarFL1jtgpoW2oiA2fA9gLOU",
				"3gMeeahHE4CzWIaZomsRdjiqTuljcHetPAV6GR0mNSQ=", info, sequence));
		list.add(new au(engine, "QsWGewuTHeSMIGy6d7awFRFxYeh+iLgKK+c7j3iLtpBNz9hPJy086i4crMXmU4X8",
				"7T5Z55HlTCQdMwC+NZ2OCCC0/x2RIG2fuyfNrc29pko=", info, sequence));
		list.add(new aw(engine, "uD3bRooqUG3fjwROo5o07gPjiZM3UWDkTiyy5ROLEz9GD8lxjOkQJaTOkPw/kUOj",
				"koJU3o2oy/bvs9qR2HvSwsCFxMkHZPv1D1UQ+en0sCo=", info, sequence));
		list.add(new bc(engine, "2bKXmHUoXawGOSPdoH7LS+a3yuqnRhnbJX+ao/rM6cSnbqLPjLrhC3xugvdAQ0xB",
				"auADJxKeaHh4otmpXcDUa3hIMmsNrEW+kR6vqLoPrWM=", info, sequence));
		list.add(new at(engine, "gASYq04wORX0lJmNaYd5eyRid8YAvXFi/xjMtQLOT2/VzXvrGxZ+1ZEA14zD0OHH",
				"UzwUYndaRzoObWg6yRUPYhRly0jdG+4pP1gtNJuQ0fc=", info, sequence));
		list.add(new ax(engine, "AScU0vkCPd0eKQKpKyg7ntE7XF9rokSV4nBptSG6bphbjNqU5DJJfRsM6apSPXXF",
				"imiDTda/RhFqyCH7d/wbSUBDSrgNX8xcQXaMVGWpqvk=", info, sequence));
		list.add(new bb(engine, "gLABwEjjh4I5DSEyFlZ65gJMFDaBlEVmo3CoWDYTiwc4eygF56Iolakoq4FczhBm",
				"WPiQ/sABtFjxJKOv826BBT+W62qaIqlsC+N1EVR5g9T=", info, sequence));
		if (zzu.zzgl().a(cu.bh).booleanValue()
				|| zzu.zzgl().a(cu.bf).booleanValue()) {
			list.add(new bi(engine,
					"ZGg9Cs5t/hrLdHUh6La76ghInGWJBkOhXrl6urwXCZ9SFDKKTeHy6tALBiQYpti9",
					"qTmmtnvrC7m9XZvafWpSphQ4kdMK2+rxRpKeXtwkvzA=", info, sequence));
		}
		if (zzu.zzgl().a(cu.bm).booleanValue()
				|| zzu.zzgl().a(cu.bf).booleanValue()) {
			list.add(new bg(engine,
					"zO4Bg+d0ondmt6GIXMLTUSl5vdzAbdhDvr2+MZNP1MgNyPzdF8PlAtqm0m7NLpR3",
					"G/WiBbkEMMI+dJPK30Yr/ttuAsM4mwbDSpZFWK6xYdI=", info, sequence));
		}
		return list;
	}

}
