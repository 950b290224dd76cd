/* Stand-in for the Jump platform SDK (com.bralatro.jumpdesktop.platform.sdk): the context of a jump that adjusts Java sources. */
package com.bralatro.jumpdesktop.platform.sdk;

public interface ISourceContext extends IJumpContext {
}
