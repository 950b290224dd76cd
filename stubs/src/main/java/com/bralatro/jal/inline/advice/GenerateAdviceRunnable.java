/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): turns the changes found by
 * ASTDiffManager into inline JAL advices for the aspect engine's post-execute method. */
package com.bralatro.jal.inline.advice;

import com.bralatro.jal.inline.astdiff.IDiff;
import com.bralatro.jal.utilimpl.JALUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One advice set per change: a changed method body becomes mpc = adj.getMethodPointcut(class,
 * signature) with mpc.getBody().replace("statements"); an added member, field or import becomes
 * cpc = adj.getClassPointcut(class) with cpc.addMethod / addField / addImport.
 */
public class GenerateAdviceRunnable implements Runnable {
	private final List<IDiff> _diffs;
	private List<IAdviceSet> _adviceSets;

	public GenerateAdviceRunnable(List<IDiff> diffs) {
		_diffs = diffs;
	}

	/** Null until run. */
	public List<IAdviceSet> getAdviceSets() {
		return _adviceSets;
	}

	public void run() {
		List<IAdviceSet> sets = new ArrayList<IAdviceSet>();
		for (IDiff diff : _diffs) {
			String cls = literal(diff.getClassName());
			String text = literal(diff.getText());
			Advice advice;
			switch (diff.getKind()) {
			case CHANGED_METHOD:
				advice = new Advice("mpc = adj.getMethodPointcut(" + cls + ", " + literal(diff.getMethodSignature()) + ");",
						"mpc.getBody().replace(" + text + ");");
				break;
			case ADDED_FIELD:
				advice = new Advice("cpc = adj.getClassPointcut(" + cls + ");", "cpc.addField(" + text + ");");
				break;
			case ADDED_IMPORT:
				advice = new Advice("cpc = adj.getClassPointcut(" + cls + ");", "cpc.addImport(" + text + ");");
				break;
			default:
				advice = new Advice("cpc = adj.getClassPointcut(" + cls + ");", "cpc.addMethod(" + text + ");");
			}
			List<IAdvice> advices = new ArrayList<IAdvice>();
			advices.add(advice);
			sets.add(new AdviceSet(advices, diff.getNode().getStartPosition(), diff.getNode().getLength()));
		}
		_adviceSets = sets;
	}

	private static String literal(String s) {
		return "\"" + JALUtils.processParts(new String[] { s == null ? "" : s }, true) + "\"";
	}

	private static class AdviceSet implements IAdviceSet {
		private final List<IAdvice> _advices;
		private final int _start;
		private final int _length;

		AdviceSet(List<IAdvice> advices, int start, int length) {
			_advices = advices;
			_start = start;
			_length = length;
		}

		public List<IAdvice> getAdvices() {
			return _advices;
		}

		public int getSourceStart() {
			return _start;
		}

		public int getSourceLength() {
			return _length;
		}
	}
}
