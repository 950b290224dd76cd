/* Stand-in for the maker's JAL aspect language library (com.bralatro.jal): the alternative advices for one change of a source. */
package com.bralatro.jal.inline.advice;

import java.util.List;

public interface IAdviceSet {
	List<IAdvice> getAdvices();

	/** Where the change lies in the changed source. */
	int getSourceStart();

	int getSourceLength();
}
