package com.bralatro.jumpdesktop.ui.model;

import com.solviza.jump.doc.aspect.xml.AspectDocument;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects.AspectFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds model Aspect trees, with their Pointcut and Modifier children, from XMLBeans aspect
 * documents or from loose field values. Every node created here gets its own new AspectFile
 * serializer delegate.
 */
public class ModelFactory {
	
	
	/**
	 * Converts each XML aspect, in list order, into a model Aspect and returns them as generic
	 * Nodes. The body repeats the single-aspect overload below, so a change to the mapping has to
	 * be made in both places.
	 */
	public static ArrayList<Node> createAspectFromXMLControl(ArrayList<AspectDocument.Aspect> aspectControl){
		
		
		ArrayList<Node> aspects = new ArrayList<Node>();
		
		for(AspectDocument.Aspect aspectDoc : aspectControl){
			
			com.bralatro.jumpdesktop.ui.model.Aspect aspect = new com.bralatro.jumpdesktop.ui.model.Aspect( aspectDoc.getAspectid() );
			
			aspect.setCheckedState( aspectDoc.getEnabled() );
			aspect.setDescription( aspectDoc.getDescription() );
			aspect.setSerializerDelegate( new AspectFile() );
			
			List<AspectDocument.Aspect.Pointcut> pcList = aspectDoc.getPointcutList();
			
			for( AspectDocument.Aspect.Pointcut pcDoc : pcList ){
				
				// The pointcut is attached to the aspect before its fields are filled, so its
				// position among the aspect's pointcuts follows document order.
				com.bralatro.jumpdesktop.ui.model.Pointcut pc = new com.bralatro.jumpdesktop.ui.model.Pointcut( pcDoc.getPointcutType() );
				aspect.addPointcut(pc);
				pc.setSerializerDelegate(new AspectFile());
				
				for(AspectDocument.Aspect.Pointcut.PointcutModifier pcMod : pcDoc.getPointcutModifierList() ){
					
					// A missing or empty position attribute means argument 0. Any other text must
					// parse as a decimal int, or NumberFormatException aborts the whole
					// conversion.
					int modPos = 0;
					if(pcMod.getModifierElementPosition() != null && !pcMod.getModifierElementPosition().isEmpty() )
						modPos = Integer.parseInt( pcMod.getModifierElementPosition() );
					
					com.bralatro.jumpdesktop.ui.model.Modifier mod = pc.addModifier(pcMod.getModifierType());
					
					mod.setArgNumber( modPos );
							
					ArrayList<String> modArgs = new ArrayList<String>();
					List<AspectDocument.Aspect.Pointcut.PointcutModifier.ModifierArgs> xmlArgs = pcMod.getModifierArgsList();
					for(AspectDocument.Aspect.Pointcut.PointcutModifier.ModifierArgs arg : xmlArgs){
						
						modArgs.add( arg.getArg() );
						
					}
					
					// setMod replaces any earlier argument list, so only the XML arguments remain,
					// in document order.
					mod.setMod( modArgs );
					mod.setDescription( pcMod.getDescription() );
					mod.setLabel( pcMod.getLabel() );
					mod.setCheckedState( pcMod.getEnabled() );
							
				}
				
				pc.setPointcutCode(pcDoc.getPointcutType());
				pc.setCheckedState(pcDoc.getEnabled());
				pc.setDescription(pcDoc.getDescription());
				pc.setLabel( pcDoc.getLabel() );
				
				// Each details element overwrites the values of the one before it, so with several
				// details only the last is kept. With none, args, call type and specifier data
				// stay unset.
				for( AspectDocument.Aspect.Pointcut.PointcutDetails pcDetails : pcDoc.getPointcutDetailsList() ){
					
					pc.setArgs( pcDetails.getPointcutElementArguments() );
					pc.setPcCallType( pcDetails.getPointcutElementType() );
					pc.setPointcutSpecifierData( pcDetails.getPointcutElementName() );
					
				}
								
				pc.setOccurrences( pcDoc.getPointcutOccurrences() );
				pc.setAnchorName( pcDoc.getAnchorName() );
				// Every pointcut must carry at least one enclosing-class and one enclosing-method
				// element, because an empty list makes get(0) throw IndexOutOfBoundsException.
				// Only the first of each is read.
				pc.setClassName( pcDoc.getPointcutEnclosingClassList().get(0).getName() );
				AspectDocument.Aspect.Pointcut.PointcutEnclosingMethod encMethod = pcDoc.getPointcutEnclosingMethodList().get(0);				
				pc.setEnclosingMethod( encMethod.getReturntype(), encMethod.getName(), encMethod.getParameters() );
				
			}
			
			
			aspects.add( aspect );
		}
		
		return aspects;
		
	}
	
	/**
	 * Creates a model Aspect node from the XMLAspect
	 * 
	 * @param aspectDoc XMLAspect object to model
	 * @return model Aspect node from the XMLAspect
	 */
	public static Aspect createAspectFromXMLControl(AspectDocument.Aspect aspectDoc){
		
		
		// Same mapping as the list overload above, applied to one aspect.
		Aspect aspect = new Aspect( aspectDoc.getAspectid() );
		
		aspect.setCheckedState( aspectDoc.getEnabled() );
		aspect.setDescription( aspectDoc.getDescription() );
		aspect.setSerializerDelegate( new AspectFile() );
		
		List<AspectDocument.Aspect.Pointcut> pcList = aspectDoc.getPointcutList();
		
		for( AspectDocument.Aspect.Pointcut pcDoc : pcList ){
			
			com.bralatro.jumpdesktop.ui.model.Pointcut pc = new com.bralatro.jumpdesktop.ui.model.Pointcut( pcDoc.getPointcutType() );
			aspect.addPointcut(pc);
			pc.setSerializerDelegate(new AspectFile());
			
			for(AspectDocument.Aspect.Pointcut.PointcutModifier pcMod : pcDoc.getPointcutModifierList() ){
				
				int modPos = 0;
				if(pcMod.getModifierElementPosition() != null && !pcMod.getModifierElementPosition().isEmpty() )
					modPos = Integer.parseInt( pcMod.getModifierElementPosition() );
				
				com.bralatro.jumpdesktop.ui.model.Modifier mod = pc.addModifier(pcMod.getModifierType());
				
				mod.setArgNumber( modPos );
						
				ArrayList<String> modArgs = new ArrayList<String>();
				List<AspectDocument.Aspect.Pointcut.PointcutModifier.ModifierArgs> xmlArgs = pcMod.getModifierArgsList();
				for(AspectDocument.Aspect.Pointcut.PointcutModifier.ModifierArgs arg : xmlArgs){
					
					modArgs.add( arg.getArg() );
					
				}
				
				mod.setMod( modArgs );
				mod.setDescription( pcMod.getDescription() );
				mod.setLabel( pcMod.getLabel() );
				mod.setCheckedState( pcMod.getEnabled() );
						
			}
			
			pc.setPointcutCode(pcDoc.getPointcutType());
			pc.setCheckedState(pcDoc.getEnabled());
			pc.setDescription(pcDoc.getDescription());
			pc.setLabel( pcDoc.getLabel() );
			
			for( AspectDocument.Aspect.Pointcut.PointcutDetails pcDetails : pcDoc.getPointcutDetailsList() ){
				
				pc.setArgs( pcDetails.getPointcutElementArguments() );
				pc.setPcCallType( pcDetails.getPointcutElementType() );
				pc.setPointcutSpecifierData( pcDetails.getPointcutElementName() );
				
			}
							
			pc.setOccurrences( pcDoc.getPointcutOccurrences() );
			pc.setAnchorName( pcDoc.getAnchorName() );
			pc.setClassName( pcDoc.getPointcutEnclosingClassList().get(0).getName() );
			AspectDocument.Aspect.Pointcut.PointcutEnclosingMethod encMethod = pcDoc.getPointcutEnclosingMethodList().get(0);				
			pc.setEnclosingMethod( encMethod.getReturntype(), encMethod.getName(), encMethod.getParameters() );
			
		}
		
		return aspect;
		
	}
	
	/**
	 * Creates a model Aspect node from the individual pointcut collection that are XML serializable elements
	 * 
	 * @param aspectId Unique Aspect identification
	 * @param aspectDesc Description of the Aspect
	 * @param pointcutFriendlyName User friendly name of the pointcut
	 * @param pointcut Pointcut signature code
	 * @param anchorName Anchor name of the pointcut
	 * @param enclosingClass Enclosing class of the pointcut
	 * @param enclosingMethodReturnType Return type of the method enclosing the pointcut
	 * @param enclosingMethodName Method name the pointcut is enclosed in
	 * @param enclosingMethodParams Parameters of the method the pointcut is enclosed in
	 * @param pointcutCallName Name of the pointcut call
	 * @param pointcutArgs Arguments the pointcut is initialized with
	 * @param pointcutCallType Pointcut call type
	 * @param pointcutReturnType Return type of the pointcut
	 * @param occurrences Occurrences
	 * @param modificationType Modification type
	 * @param modifier Modifier
	 * @param modifierArgNum Argument number to modify
	 * @param modifierList List of arguments to modify
	 * @param pointcutDesc Pointcut description
	 * @param pointcutLabel User friendly label identifying the pointcut
	 * @param modifierDesc Modifier description
	 * @param modifierLabel User friendly label identifying the modifier
	 * @return A model Aspect node
	 */
	public static Aspect createAspect(
			
			String aspectId,
			String aspectDesc,
			String pointcutFriendlyName,
			String pointcut, 
			String anchorName,
			String enclosingClass,
			String enclosingMethodReturnType,
			String enclosingMethodName,
			String enclosingMethodParams,
			String pointcutCallName,
			String pointcutArgs,
			String pointcutCallType,
			String pointcutReturnType,
			String occurrences,
			String modificationType,
			String modifier,
			int modifierArgNum,
			ArrayList<String> modifierList,
			String pointcutDesc,
			String pointcutLabel,
			String modifierDesc,
			String modifierLabel){
		
	
		// The values below go to every pointcut the new aspect already holds. This method adds no
		// pointcut itself.
		Aspect aspect = new Aspect( aspectId, pointcutFriendlyName );
		
		aspect.setCheckedState(true);
		aspect.setDescription(aspectDesc);
		aspect.setSerializerDelegate( new AspectFile() );
		
		List<Pointcut> pointcuts = aspect.getPointcuts();
		
		for( Pointcut pc : pointcuts ){
			
			pc.setDescription(pointcutDesc);
			pc.setLabel( pointcutLabel );
			pc.setSerializerDelegate(new AspectFile());
			
			/// Adding modifiers
			
			if( modifierList!= null ){
				
				// With an argument list, the modifier is built from modificationType and every
				// list entry, appended after any arguments it already has. The modifier string is
				// not used in this branch.
				Modifier mod = pc.addModifier( modificationType );
				mod.setDescription(modifierDesc);
				mod.setLabel( modifierLabel  );
				mod.addMod(modificationType, modifierList);
				mod.setArgNumber( modifierArgNum );
				
			}else{
				
				// Without a list, the single modifier string is passed together with the type and
				// argument number.
				pc.addModifier( modificationType, modifier, modifierArgNum);
			}
			
			pc.setPointcutCode(pointcut);
			// The checked state is forced to true here, as it is for the aspect, whatever the
			// caller passes.
			pc.setCheckedState(true);
			pc.setArgs(pointcutArgs);
			pc.setPcCallType(pointcutCallType);
			// Only this path sets the pointcut return type. The XML conversions leave it unset.
			pc.setPcReturnType( pointcutReturnType );
			pc.setPointcutSpecifierData( pointcutCallName );
			
			pc.setOccurrences(occurrences);			
			pc.setAnchorName( anchorName );
			pc.setClassName( enclosingClass );
			pc.setEnclosingMethod(enclosingMethodReturnType, enclosingMethodName, enclosingMethodParams);
					
		}
		
		return aspect;
		
	}

}
