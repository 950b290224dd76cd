/*
 * Tree node for one jumplet under an issue, giving its icon by type, its label, and a key built
 * from its local id and revision.
 */
package com.bralatro.jumpdesktop.ui.model.repo;

import com.solviza.coreserv.repository.model.Jumplet;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.editors.targeteditor.TargetEditorLabelProvider;

import org.eclipse.swt.graphics.Image;

public class JumpletNode extends Node {
	
	private Jumplet jumplet;
	private String key;
	private IssueNode parent;

	public JumpletNode(IssueNode parent, Jumplet j){
		this.jumplet = j;
		this.parent = parent;
		// The two values are joined with no separator: local id 12 and revision 3 give the key
		// "123".
		this.key = ""+jumplet.getLocalId() + j.getRevision();
	}
	
	public Jumplet getJumplet(){
		return jumplet;
	}
	
	public String getRevision(){
		return String.valueOf(jumplet.getRevision());
	}
	
	public IssueNode getParent(){
		return parent;
	}

	@Override
	public Image getImage() {
		String icon	= "/icons-cache/jumplets/source_jumplet.gif" ;
		// The type code picks the icon; type 2 and any unlisted code keep the source icon set
		// above.
		switch(jumplet.getType()){
		case 3 : 
			icon	= "/icons-cache/jumplets/bytecode_jumplet.gif" ;
			break ;
		case 1 : 
			icon	= "/icons-cache/jumplets/resource_jumplet.gif" ;
			break ;
		case 2 : 
			icon	= "/icons-cache/jumplets/source_jumplet.gif" ;
			break ;
		case 4 : 
			icon	= "/icons-cache/jumplets/packaging_jumplet.gif" ;
			break ;
		default :
			break ;
		}
		return JumpCommonUIMainImageUtils.getImage(
				TargetEditorLabelProvider.class,
				icon) ;
	}

	@Override
	public String getText() {
		// Example: title "Foo" at version 2 is shown as "Foo ver 2".
		return jumplet.getTitle() + " ver " + jumplet.getVersion();
	}

	public String getKey() {
		return key;
	}

}
