/* Stand-in for the maker's common UI plug-in (com.bralatro.jump.common.ui.utils): the same image helpers as
 * JumpCommonUIMainImageUtils (images from the given class's bundle). */
package com.bralatro.jump.common.ui.utils;

public class JumpCommonUIImageUtils extends JumpCommonUIMainImageUtils {
}
