package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects;

import com.solviza.jump.doc.aspect.xml.AspectDocument;
import com.bralatro.jal.astpointcutimpl.ASTAdjustment;
import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.pointcut.IAdjustment;
import com.bralatro.jal.pointcut.IClassPointcut;
import com.bralatro.jal.pointcut.ILocalVariableDeclarationPointcut;
import com.bralatro.jal.pointcut.IMethodCallPointcut;
import com.bralatro.jal.pointcut.IMethodPointcut;
import com.bralatro.jal.pointcut.IProjectPointcut;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;
import com.bralatro.jumpdesktop.platform.core.input.JumpDocumentManager;
import com.bralatro.jumpdesktop.ui.model.Aspect;
import com.bralatro.jumpdesktop.ui.model.INodeSerializerDelegate;
import com.bralatro.jumpdesktop.ui.model.JumpletProperty;
import com.bralatro.jumpdesktop.ui.model.Modifier;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.model.Pointcut;
import com.bralatro.jumpdesktop.ui.utils.JALUtils;
import com.bralatro.jumpdesktop.ui.utils.ModifierArgument;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.log4j.Logger;

public class AspectFile implements INodeSerializerDelegate {

	private static final String ASPECT_ENGINE_EXECUTE_SIG = "public void execute(IAdjustment adj) throws AdjustException";
	private static final String ASPECT_ENGINE_ASPECTS_EXECUTE_SIG = "public void executeAspects(IAdjustment adj) throws AdjustException";
	Logger log = Logger.getLogger(AspectFile.class);
	private String jumpletName = "";
	private String jumpletClass = "";
	
	
	public static final int TYPE_INT = 0;
    public static final int TYPE_STRING = 1;
	
	private void initFolder(String srcFolderPath, String packageName, File aspectFileJava, File aspectFileXml) {
		File srcFolder = new File(srcFolderPath);
        srcFolder.mkdirs();
        
        File pkgFolder = new File(srcFolder,packageName);
        pkgFolder.mkdirs();
	}
	
	public void serializeNode(Node node, String srcFolderPath, String packageName, String jumpletName, List<JumpletProperty> args) {
		//Serialize source code
		
		this.jumpletName = jumpletName;
        
        if (srcFolderPath == null || srcFolderPath.equals("")) {
            srcFolderPath = "C:\\";
        }
        
        jumpletClass = getJumpletClass(srcFolderPath);
        
        //Find the root Aspect node
        Node rootAspect = node;
        
        if (rootAspect.getParent() == null && node.getChildren() != null && node.getChildren().length > 0) {
            rootAspect = node.getChildren()[0];
        }
        
        while(rootAspect != null) {
            if (rootAspect instanceof Aspect) {
                break;
            }
            rootAspect = rootAspect.getParent();
        }
        
        node = rootAspect;
        
        if (node == null) {
            log.error("Failed to save aspect cannot find root Node.");
            return;
        }
        
		String packagePath = packageName.replace('.',File.separatorChar);
		String aspectId = ((Aspect)rootAspect).getAspectId();
		String fPath = srcFolderPath+File.separator+packagePath+File.separator+aspectId;
		File aspectFileJava = new File(fPath+".java");
		File aspectFileXml = new File(fPath+".axml");
		
		log.info("Saving Aspect: " + aspectId +" to: " + fPath);
		initFolder(srcFolderPath, packagePath, aspectFileJava, aspectFileXml);
			
		//Move the existing source file aside so it can be restored if writing the new one fails.
		File tmp_src_file_ref = null;
		File tmp_xml_file_ref = null;
		
		if (aspectFileJava.exists()) {
			try {
                tmp_src_file_ref = File.createTempFile("src","jav", aspectFileJava.getParentFile());
                tmp_src_file_ref.delete();
            } catch(Exception e) {
            	tmp_src_file_ref = null;
            }
			
			if (tmp_src_file_ref == null || tmp_src_file_ref.equals("")) {
				log.error("Failed to create a temp file while processing: " + aspectFileJava.getAbsolutePath());
				return;
			}
			
			if (!aspectFileJava.renameTo(tmp_src_file_ref)) {
				log.error("Failed to create a temp file while processing: " + aspectFileJava.getAbsolutePath());
				return;
			}
		}
		

		try {
			serializeAspectAsSourceCode(node, srcFolderPath, packageName, packagePath, aspectId, args);
			//if we are here we successfully created the file we can delete the temp file.
			if (tmp_src_file_ref != null) {
				tmp_src_file_ref.delete();
			}
		} catch(Exception e) {

			if(tmp_src_file_ref != null) {
				tmp_src_file_ref.renameTo(aspectFileJava);
			} 
			log.error("Failed to serializeAspectAsSourceCode: " + aspectFileJava.getAbsolutePath());
			return;
		}
		
		//Move the existing XML file aside
		if (aspectFileXml.exists()) {
			try {
				tmp_xml_file_ref = File.createTempFile("src","xml", aspectFileXml.getParentFile());
                tmp_xml_file_ref.delete();
            } catch(Exception e) {
            	tmp_xml_file_ref = null;
            }
			
			if (tmp_xml_file_ref == null || tmp_xml_file_ref.equals("")) {
				log.error("Failed to create a temp file while processing: " + aspectFileJava.getAbsolutePath());
				return;
			}
			
			if (!aspectFileXml.renameTo(tmp_xml_file_ref)) {
				log.error("Failed to create a temp file while processing: " + aspectFileXml.getAbsolutePath());
				return;
			}
		}
		
		try {
			writeAspectAsXML(node, aspectFileXml);
			if (tmp_xml_file_ref != null) {
				tmp_xml_file_ref.delete();
			}
		} catch(Exception e) {
			log.error("Error saving Aspect file " + aspectFileXml);
			//recover the original file
			if(tmp_xml_file_ref != null) {
				tmp_xml_file_ref.renameTo(aspectFileXml);
			}
		}
		
	}
	
	private String getJumpletClass(String srcFolderPath) {
		//Find the first AE_*.java file below the source folder and return its name without the AE_ prefix and .java extension
		File dir = new File(srcFolderPath);
		Collection aeFiles = FileUtils.listFiles(dir, FileFilterUtils.and(FileFilterUtils.prefixFileFilter("AE_"), FileFilterUtils.suffixFileFilter(".java")), FileFilterUtils.trueFileFilter());
		if (aeFiles != null && aeFiles.size() > 0) {
			String fname = ((File)aeFiles.iterator().next()).getName();
			return fname.substring(3,fname.length() - ".java".length());
		}
		
		return null;
	}
	
	public void serializeAspectAsXML(Node node, File aspectFileXml) {
		try {
			writeAspectAsXML(node, aspectFileXml);
		} catch (JumpBaseException e) {
			e.printStackTrace();
			log.error("Error saving Aspect file " + aspectFileXml);
		}
	}
	
	private void writeAspectAsXML(Node node, File aspectFileXml) throws JumpBaseException {
		
		Aspect n = (Aspect)node;
		
		AspectDocument aspectDoc = AspectDocument.Factory.newInstance();
		AspectDocument.Aspect tAspect = aspectDoc.addNewAspect();
		tAspect.setEnabled(n.getCheckedState());
		tAspect.setAspectid(n.getAspectId());
		tAspect.setDescription(n.getDescription());
		
		List<Pointcut> pointcuts = n.getPointcuts();
		for(Pointcut pc: pointcuts) {
			
			//Pointcut
			AspectDocument.Aspect.Pointcut pointcut = tAspect.addNewPointcut();
			pointcut.setEnabled(pc.getCheckedState());
			pointcut.setPointcutOccurrences(pc.getOccurrences());
			pointcut.setAnchorName(pc.getAnchorName());
			pointcut.setPointcutType(pc.getName());
			pointcut.setDescription(pc.getDescription());
			
			//generate a unique label for the pointcut
			String newLabel = AspectConstants.generateUniquePointcutLabel((Aspect)pc.getParent(),pc);
			pc.setLabel(newLabel); //store the label added here
			pointcut.setLabel(newLabel);
			
			//PointcutElementSet			
			AspectDocument.Aspect.Pointcut.PointcutDetails pcerd = pointcut.addNewPointcutDetails();
			pcerd.setPointcutElementName(pc.getPointcutSpecifierData());
			pcerd.setPointcutElementPosition("1");
			
			pcerd.setPointcutElementArguments(pc.getArgsStr());
			pcerd.setPointcutElementReturnType(pc.getPcReturnType());
			pcerd.setPointcutElementType(pc.getPcCallType());
			
			AspectDocument.Aspect.Pointcut.PointcutEnclosingClass pcec = pointcut.addNewPointcutEnclosingClass();
			pcec.setName(pc.getClassName());
			
			AspectDocument.Aspect.Pointcut.PointcutEnclosingMethod pem = pointcut.addNewPointcutEnclosingMethod();	
			pem.setName(pc.getEnclosingMethodName());
			pem.setReturntype(pc.getEnclosingMethodReturnType());
			
			StringBuilder pss = new StringBuilder();
			ArrayList<String> pa = pc.getEnclosingMethodParamsArrList();
			String ps = null;
			if (pa != null) {
				for(String p: pa) {
					pss.append(p);
					pss.append(",");
				}
				ps = pss.toString();
			}
			
			ps = (ps != null && !ps.equals("")) ? ps.substring(0, ps.length() - 1) : "";
			pem.setParameters(ps);
		    
			//Modifier
			List<Modifier> mods = pc.getModifiers();
			for(Modifier mod: mods) {
				AspectDocument.Aspect.Pointcut.PointcutModifier pmod = pointcut.addNewPointcutModifier();
				pmod.setEnabled(mod.getCheckedState());
				
				ArrayList<String> args = mod.getModifierArguments();
				if (args != null) {
					for(String arg: args) {
						AspectDocument.Aspect.Pointcut.PointcutModifier.ModifierArgs margs = pmod.addNewModifierArgs();
						margs.setArg(arg);
						margs.setType("String");
					}
				}
				pmod.setModifierType(mod.getModificationType());
				pmod.setDescription(mod.getDescription());
				pmod.setLabel(mod.getLabel());
				pmod.setModifierElementPosition(Integer.toString(mod.getArgNumber()));
			}
		}
		
		JumpDocumentManager documentManager = JumpDocumentManager.getInstance();
		documentManager.saveAspectDocument(tAspect, aspectFileXml);
		
	}
	
	
	public void serializeAspectAsSourceCode(Node node, String srcFolderPath, String packageName, String packagePath, String aspectIdentifier, List<JumpletProperty> args) {
		
		//using the Jal AST adjustment API we create AJAL Java AST objects and use them to write out the Aspect Java file.
		ASTAdjustment.resetInstance();
        IAdjustment adj = ASTAdjustment.getInstance(srcFolderPath);
        
        IClassPointcut cpc = initializeAspectAdjustClass(adj,packageName, packagePath, aspectIdentifier,srcFolderPath);
        
        StringBuilder driverSourceCode = new StringBuilder();

        if (node instanceof Aspect) {
            Aspect aspect = (Aspect)node;
            
            driverSourceCode.append("public void aspect_" + aspect.getAspectId().replace(' ','_') + "EntryPoint() throws AdjustException {\n");
	        List<Pointcut> pointcuts = aspect.getPointcuts();
	        int pcCnt = 0;
	        
	        for(Pointcut pc: pointcuts) {
	        	//for each pointcut we add a method and return it and place it's value in the pointcut variable field
	            pcCnt =  addPointcutMethodToClass(adj,cpc,aspectIdentifier,pcCnt, pc, driverSourceCode,packageName, args);

	            //For each pointcut we may have many modifiers. Modifiers being possible Adjustment operations to the pointcut.
	            addPointcutModifiersToClass(cpc,aspectIdentifier,pcCnt,pc, driverSourceCode,args);
	            
		        pcCnt++;
	        }
	        
	        driverSourceCode.append("}");
	        try {
                cpc.addMethod(driverSourceCode.toString());
                adj.saveAll();
    	        IMethodPointcut mpc = adj.getMethodPointcut(packageName+"."+aspectIdentifier, "aspect_" + aspect.getAspectId().replace(' ','_') + "EntryPoint", null);
    	        mpc.getBody().generateComment("// Do not edit this method.");
    	        adj.saveAll();
    	        appendAspectInstantiationExecutionCode(packageName, aspectIdentifier, adj, aspect);
            } catch(AdjustException adje1) {
            	log.error("Error saving." + adje1.toString());
            }
	        
            if (aspect.getOldAspectNames() != null) {
	            //this Aspect has had its name changed, so remove the instantiation code of the old names
	            //from the jumplet file and delete the old aspect files.
	            String packageFilePath = srcFolderPath + File.separator +packagePath;
	            
	            for(String oaName: aspect.getOldAspectNames()) {
	            	String filepath = packageFilePath + File.separator + oaName;
	            	File fsrc = new File(filepath+".java");
	            	if (fsrc.exists()) {
		            	try {
		            		removeAspectInstantiationExecutionCode(packageName, aspectIdentifier, adj, oaName);
		            	} catch (AdjustException adje1) {
		            		log.error("Error removing renamed calls from the file AE_" + jumpletClass + ".java: " + adje1.toString());
		            	}
		            	
		            	if (!fsrc.delete()) {
		            		log.error("failed to delete: " + fsrc);
		            	}
	            	}
	            	
	            	File fxml = new File(filepath+".axml");
	            	
	            	if (fxml.exists()) {
		            	if (!fxml.delete()) {
		            		log.error("failed to delete: " + fxml);
		            	}
	            	}
	            }
	            
	            aspect.resetOldAspectNames();
            }
        }
        
    }
	
	private void appendAspectInstantiationExecutionCode(String packageName, String aspectIdentifier, IAdjustment adj, Aspect aspect) throws AdjustException {
			//if the aspect instantiation call is already made in the .AE file we don't want to do that again
    		try {
    			adj.getMethodCallPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_ASPECTS_EXECUTE_SIG,"aspect_" + aspect.getAspectId().replace(' ', '_') + "EntryPoint","1");
    			//if we have already added then nothing to do
            } catch(AdjustException adje1){//if not found add code
            	IMethodPointcut methPtr= null;
            	try {
            		methPtr= adj.getMethodPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_ASPECTS_EXECUTE_SIG);
            	} catch(AdjustException adje4) {
            		//if we can't find this method then add it
            		IClassPointcut classPtr= adj.getClassPointcut(packageName + ".AE_" + jumpletClass);
            		classPtr.addMethod("public void executeAspects(IAdjustment adj) throws AdjustException{}");
            		methPtr= adj.getMethodPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_EXECUTE_SIG);
            		methPtr.getBody().insertAfter("executeAspects(adj);");
            		methPtr= adj.getMethodPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_ASPECTS_EXECUTE_SIG);
            		methPtr.getBody().generateComment("// This method is auto-generated and is read only.\n//changes to this method will can be lost when saving in Visual JAL or the Aspect editor.");
            	}
    			
                methPtr.getBody().insertAfter(aspectIdentifier+" " + aspectIdentifier+"_ptr = new "+aspectIdentifier+"(); " + aspectIdentifier+"_ptr."+aspectIdentifier+"_init(adj,getArgsMap());" + aspectIdentifier+"_ptr.aspect_" + aspect.getAspectId().replace(' ','_') + "EntryPoint();");
                adj.saveAll();
            }
	}
	
	public void removeAspectInstantiationExecutionCode(String packageName, String aspectIdentifier, IAdjustment adj, String oldAspectEntryPointName) throws AdjustException {

		String aspectIdFile = oldAspectEntryPointName.replace(' ', '_');  
		
		//Version 2
		try {
			IMethodCallPointcut mcpc = adj.getMethodCallPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_ASPECTS_EXECUTE_SIG,"aspect_" + aspectIdFile + "EntryPoint","1");
			mcpc.stub();
			mcpc =  adj.getMethodCallPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_ASPECTS_EXECUTE_SIG,aspectIdFile+"_init","1");
			mcpc.stub();
			IMethodCallPointcut ncpc = adj.getNewCallPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_ASPECTS_EXECUTE_SIG,aspectIdFile,"1");
			ncpc.stub();
			ILocalVariableDeclarationPointcut dpc = adj.getLocalDeclarationPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_ASPECTS_EXECUTE_SIG,aspectIdFile+"_ptr","1");
			dpc.stub();
            adj.saveAll();
		} catch(AdjustException adje2) {
			log.error("Failed to remove aspect from aspect file." + adje2.toString());
		}
		
	}
	
	public void removeVersion1AspectInstantiationExecutionCodeForBackwardsCompatability(String packageName, String aspectIdentifier, IAdjustment adj, String oldAspectEntryPointName) throws AdjustException {

		String aspectIdFile = oldAspectEntryPointName.replace(' ', '_');  
		
		try {
			IMethodCallPointcut mcpc = adj.getMethodCallPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_EXECUTE_SIG,"aspect_" + aspectIdFile + "EntryPoint","1");
			mcpc.stub();
			mcpc =  adj.getMethodCallPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_EXECUTE_SIG,aspectIdFile+"_init","1");
			mcpc.stub();
			IMethodCallPointcut ncpc = adj.getNewCallPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_EXECUTE_SIG,aspectIdFile,"1");
			ncpc.stub();
			ILocalVariableDeclarationPointcut dpc = adj.getLocalDeclarationPointcut(packageName + ".AE_" + jumpletClass,ASPECT_ENGINE_EXECUTE_SIG,aspectIdFile+"_ptr","1");
			dpc.stub();
            adj.saveAll();
		} catch(AdjustException adje1) {
			log.error("Failed to remove aspect from aspect file." + adje1.toString());
		} 
		
	}

	
	private void appendPointcutCall(String aspectIdentifier,StringBuilder driverSourceCode, int pcCnt) {
		//appends the call to the pointcut method to the aspect's entry point body,
		//which is what enables the pointcut.
		driverSourceCode.append("pointcut_");
    	driverSourceCode.append(aspectIdentifier);
    	driverSourceCode.append("_");
    	driverSourceCode.append(pcCnt);
    	driverSourceCode.append("();\n");
	}

	private void appendModifierCall(String aspectIdentifier,int pcCnt, StringBuilder driverSourceCode, int modCnt) {
		//appends the call to the modifier method to the aspect's entry point body,
		//which is what enables the modifier.
    	driverSourceCode.append("modifier_" + aspectIdentifier);
    	driverSourceCode.append("_");
    	driverSourceCode.append(pcCnt);
    	driverSourceCode.append("_");
    	driverSourceCode.append(modCnt);
    	driverSourceCode.append("();\n");
	}

	
	private int addPointcutMethodToClass(IAdjustment adj,IClassPointcut cpc, String aspectIdentifier, int pcCnt,
			Pointcut pc, StringBuilder driverSourceCode, String packageName, List<JumpletProperty> args) {
		
		StringBuilder methodStart = new StringBuilder();
		StringBuilder method = new StringBuilder();
        methodStart.append("public void pointcut_");
    	methodStart.append(aspectIdentifier);
    	methodStart.append("_");
    	
    	method.append("()  throws AdjustException \n");
    	method.append("{\n");
  
    	//the pointcut AST statements go here
    	generatePointcutFactoryAPICall(pc, method, args);
    	
    	method.append("}\n");
        
        //Add the pointcut method to the class
        try {
        	cpc.addImport("com.bralatro.jal.pointcut." + AspectConstants.lookupPointcutReturnType(pc.getName()));
        	try {
        		adj.getFieldDeclarationPointcut(packageName+"."+aspectIdentifier, AspectConstants.lookupPointcutVariable(pc.getName())); 
        	} catch(AdjustException adje2) {
        		cpc.addField("private " + AspectConstants.lookupPointcutReturnType(pc.getName()) + " " + AspectConstants.lookupPointcutVariable(pc.getName()) + " = null;\n");
        	}
        	
            try {
                cpc.addMethod(methodStart.toString() + pcCnt + method.toString()); //Now add it to the class
            } catch(AdjustException ad) {
                log.error("Error adding pointcut method class: " + methodStart.toString() + pcCnt + method.toString() + ad.toString());
            }
        } catch(AdjustException ad1) {
            log.error("Error adding pointcut method." + ad1.toString());
        }
        
        if (pc.getCheckedState()) {
        	appendPointcutCall(aspectIdentifier,driverSourceCode,pcCnt);
        }
        
		return pcCnt;
	}
	
	private void generatePointcutFactoryAPICall(Pointcut pc, StringBuilder method, List<JumpletProperty> args) {
		method.append(AspectConstants.lookupPointcutVariable(pc.getName()));
    	method.append(" = adj.");
    	String mName = AspectConstants.lookupPointcutMethod(pc.getName());
    	method.append(mName + ((pc.getAnchorName() != null && !pc.getAnchorName().equals("")) ? "Anchored" : ""));
    	method.append("(\n");
    	method.append(generatePointcutArgs(pc,args));
    	method.append(");\n");
	}

	

	private IClassPointcut initializeAspectAdjustClass(IAdjustment adj, String packageName, String packagePath,
			String aspectIdentifier, String srcFolderPath) {
		IClassPointcut cpc = null;
		
		try {
            IProjectPointcut ppc = adj.getProjectPointcut();
            
            try {
                ppc.addClass(packagePath,aspectIdentifier);
                adj.saveAll();
                
                String fname = srcFolderPath + File.separator + packagePath + File.separator + aspectIdentifier+".java";
              
                File f = new File(fname);
                FileInputStream fis = new FileInputStream(fname);

				byte[] fdata = new byte[(int)f.length()];
				try {
					fis.read(fdata);
				}  catch(Exception e) {
					e.printStackTrace();
					log.error("Error getting file to add a comment to the Aspect file " + fname + " error: " + e.toString());
				}
				
				fis.close();
				fis = null;
				
				FileOutputStream fout= new FileOutputStream (fname, false);
                DataOutputStream dout= new DataOutputStream(fout);
                
                try {
					dout.writeBytes("/*\n * Do not change this file, the file is autogenerated.\n * All changes will be lost when resaving the aspect in Visual JAL or the Aspect editor.\n*/\n\n");
					dout.write(fdata);
				} catch (Exception e) {
					e.printStackTrace();
					log.error("Error adding comment to the Aspect file " + fname + " error: " + e.toString());
					
				}
                dout.close();
                fout.close();
                
            } catch(AdjustException ad) {
                log.error("Error creating class: " + aspectIdentifier+" " + ad.toString());
            }  
        	
            /////add class pointcut
            cpc = adj.getClassPointcut(packageName+"."+aspectIdentifier);
            
            cpc.addImport("com.bralatro.jal.pointcut.IAdjustment");
            cpc.addImport("java.util.HashMap");
            cpc.addImport("com.bralatro.jal.exceptions.AdjustException");
            cpc.addImport("com.bralatro.jumpdesktop.platform.sdk.jumplets.IJumpletArgs");
            
            //Add field adj
            try {
	            adj.getFieldDeclarationPointcut(packageName+"."+aspectIdentifier, "adj");
	        } catch(AdjustException adje1) {
			    cpc.addField("private IAdjustment adj = null;\n");
	        }
            
            //Add field args map
            try {
	            adj.getFieldDeclarationPointcut(packageName+"."+aspectIdentifier, "args");
	        } catch(AdjustException adje1) {
			    cpc.addField("private HashMap <String,IJumpletArgs> args = null;\n");
	        }
            
		    //Add init method
            try {
            	adj.getMethodPointcut(packageName+"."+aspectIdentifier, "public void " + aspectIdentifier + "_init(IAdjustment adj, HashMap <String,IJumpletArgs> args)");
            } catch(AdjustException adje1) {
	            cpc.addMethod("public void " + aspectIdentifier + "_init(IAdjustment adj, HashMap <String,IJumpletArgs> args)\n"+
	    				"{\n"+
	    				" this.adj = adj;\n"+
	    				"this.args = args;\n"+
	    				"}\n");
            }
		} catch(AdjustException adje) {
            log.error("Error getting project pointcut." + adje.toString());
        } catch(Exception e) {
            log.error("Error reading project pointcut." + e.toString());
        }
		
		return cpc;
	}
	

	
	/**
     * Many pointcuts can add multiple modifiers. We add them all.
     * @param cpc
     * @param aspectIdentifier
     * @param pcCnt
     * @param pc
       @param driverSourceCode: the aspect entry point body that the calls of the enabled modifiers are appended to.
     * @param args
     */
    private void addPointcutModifiersToClass(IClassPointcut cpc, String aspectIdentifier, int pcCnt,
			Pointcut pc, StringBuilder driverSourceCode, List<JumpletProperty> args) {
		List<Modifier> mods = pc.getModifiers();
        int modCnt = 0;
        
		for(Modifier mod: mods) { 
	        		
            //for each modification we add a method to the class
            
        	StringBuilder methodMod = new StringBuilder();
        	StringBuilder methodModStart = new StringBuilder();
        	methodModStart.append("public void modifier_");
        	methodModStart.append(aspectIdentifier);
        	methodModStart.append("_");
        	methodModStart.append(pcCnt);
        	methodModStart.append("_");
        	methodMod.append("()  throws AdjustException \n");
        	methodMod.append("{\n");

        	generateModifierCodeStatements(pc,mod,methodMod,args);

        	methodMod.append("}\n");


        	try {
        		cpc.addMethod(methodModStart.toString() + modCnt + methodMod.toString());
        		if (mod.getCheckedState()) {
        			appendModifierCall(aspectIdentifier,pcCnt, driverSourceCode,modCnt);
        		}
        	} catch(AdjustException ad1) {
        		log.error("Error adding pointcut method." + ad1.toString());
        	}
        	modCnt++;
		}
	}
	
   

	private void generateModifierCodeStatements(Pointcut pc, Modifier mod, StringBuilder modMethod, List<JumpletProperty> args) {
		
		String pcVariable = AspectConstants.lookupPointcutVariable(pc.getName());
		
		if (mod.getModificationType().equals("modifyParameter")) {
			String[] mArgs = null;

            if (mod.getModifierArguments() != null && mod.getModifierArguments().size() > 0) {
            	mArgs = mod.getModifierArguments().get(0).split(" ");
            }
			
			int paramNum = mod.getArgNumber();

            String type = "";
            String name = "";

            if (mArgs != null && mArgs.length > 1) {
                type = mArgs[0];
                name = mArgs[1];

                modMethod.append(pcVariable);
        		modMethod.append(".");
	            modMethod.append("getParameter(" + paramNum + ").replaceType(\"" + type + "\")");
	            modMethod.append(";\n");

	            modMethod.append(pcVariable);
        		modMethod.append(".");
	            modMethod.append("getParameter(" + paramNum + ").rename(\"" + name + "\")");
	            modMethod.append(";\n");
            }
            else if (mArgs != null && mArgs.length > 0) {
                name = mArgs[0];

	            modMethod.append(pcVariable);
        		modMethod.append(".");
	            modMethod.append("getParameter(" + paramNum + ").rename(\"" + name + "\")");
	            modMethod.append(";\n");
            }
            
		}
		else if (mod.getModificationType().equals("redirectSystemOuts")) {
			modMethod.append("com.bralatro.jal.util.Debugger dbg = com.bralatro.jal.utilimpl.DebuggerImpl.getInstance(adj);\n");
			modMethod.append("if (!dbg.isDebuggerEnabled()) {\n try {\ndbg.enableManualDebugger(5);\n} catch(java.lang.Exception jpex) {}\n}\n");
			modMethod.append("dbg." + mod.getModificationType() + "();");
		} 
		else if (mod.getModificationType().equals("enableRMSDebugger") ||
				mod.getModificationType().equals("enableMemoryDebugger") ||
				mod.getModificationType().equals("enableFPSDebugger"))  {
			
			modMethod.append("com.bralatro.jal.util.Debugger dbg = com.bralatro.jal.utilimpl.DebuggerImpl.getInstance(adj);\n");
			modMethod.append("dbg." + mod.getModificationType() + "();");
			
		} 
		else if (mod.getModificationType().equals("addDebugMsgBefore") ||
				 mod.getModificationType().equals("addDebugMsgBeforeBody") ||
				 mod.getModificationType().equals("addDebugMsgBeforeDefault") ||
				 mod.getModificationType().equals("addDebugMsgBeforeFinally") ||
				 mod.getModificationType().equals("addDebugMsgBeforeElse") ||
				 mod.getModificationType().equals("addDebugMsgBeforeCase") ||
				 mod.getModificationType().equals("addDebugMsgBeforeElseIf") ||
				 mod.getModificationType().equals("addDebugMsgBeforeCatch") ||
				 mod.getModificationType().equals("addDebugMsgAfter") ||
				 mod.getModificationType().equals("addDebugMsgAfterBody") ||
				 mod.getModificationType().equals("addDebugMsgAfterDefault") ||
				 mod.getModificationType().equals("addDebugMsgAfterFinally") ||
				 mod.getModificationType().equals("addDebugMsgAfterElse") ||
				 mod.getModificationType().equals("addDebugMsgAfterCase") ||
				 mod.getModificationType().equals("addDebugMsgAfterElseIf") ||
				 mod.getModificationType().equals("addDebugMsgAfterCatch")) {
			
			modMethod.append("com.bralatro.jal.util.Debugger dbg = com.bralatro.jal.utilimpl.DebuggerImpl.getInstance(adj);\n");
			modMethod.append("try {" +
					"if (!dbg.isDebuggerEnabled()) {dbg.enableManualDebugger(5);}" +
					" } catch(java.lang.Exception jpex) {}\n");
			String tp = mod.getModificationType();
			modMethod.append(pcVariable);
    		modMethod.append(".");
			modMethod.append(transformModifierToJALCall(pc.getName(),tp,mod.getModifierArguments(),1,args));
			modMethod.append("(dbg.generateMsg" + generateModArgs(mod.getModificationType(),mod.getModifierArguments(),args) + ")");
			modMethod.append(";\n");
		}
		else if (mod.getModificationType().equals("replaceCondition") && pc.getName().equals("ForStatementPointcut")) {
			//gather up the modifier arguments and call the modifier API call
			modMethod.append("try {\n");
			modMethod.append(pcVariable);
    		modMethod.append(".");
			modMethod.append(transformModifierToJALCall(pc.getName(),mod.getModificationType(),mod.getModifierArguments(),mod.getArgNumber(), args));
			modMethod.append(generateModArgs(mod.getModificationType(),mod.getModifierArguments(),args));
			modMethod.append(";\n");
			
			modMethod.append("} catch(java.lang.Exception jpex) {\n");
			modMethod.append(pcVariable);
    		modMethod.append(".");
			modMethod.append(transformModifierToJALCall(pc.getName(),"addCondition",mod.getModifierArguments(),mod.getArgNumber(), args));
			modMethod.append(generateModArgs("addCondition",mod.getModifierArguments(),args));
			modMethod.append(";\n");
			modMethod.append("}\n");
		} 
		else {
			//gather up the modifier arguments and call the modifier API call
			modMethod.append(pcVariable);
    		modMethod.append(".");
			modMethod.append(transformModifierToJALCall(pc.getName(),mod.getModificationType(),mod.getModifierArguments(),mod.getArgNumber(), args));
			modMethod.append(generateModArgs(mod.getModificationType(),mod.getModifierArguments(), args));
			modMethod.append(";\n");
		}
	}
	
	
	private String transformModifierToJALCall(String pointcutType, String modifierType, ArrayList<String> modifierArgs, int argPtr, List<JumpletProperty> args) {
		
		if (pointcutType.equals("MethodPointcut") ||
			pointcutType.equals("ConstructorPointcut")) {
			
			if (modifierType.equals("insertBefore") ||
				modifierType.equals("insertAfter") ||
				modifierType.equals("replace") ||
				modifierType.equals("stub") ||
				modifierType.equals("generateComment") ||
				modifierType.equals("addTryCatch") ||
				modifierType.equals("addIf")) {
				
				modifierType = "getBody()." +  modifierType;
			}
			else if (modifierType.equals("setBody")) {
				modifierType = "getBody().replace";
			}
			else if (modifierType.equals("addDebugMsgBefore")) {
				modifierType = "getBody().insertBefore";
			}
			else if (modifierType.equals("addDebugMsgAfter")) {
				modifierType = "getBody().insertAfter";
			}
			else if (modifierType.equals("replaceReturnType")) {
				modifierType = "replaceType";
			}
		}
		else if (pointcutType.equals("MethodCallPointcut") ||
				 pointcutType.equals("ConstructorInvocationPointcut") ||
				 pointcutType.equals("NewCallPointcut")) {
			
			if (modifierType.equals("modifyArgument")) {
				modifierType = "getArgument(" + argPtr + ").replace";
			}
			else if (modifierType.equals("decrementArgument")) {
				modifierType = "getArgument(" + argPtr + ").decrement";
			}
			else if (modifierType.equals("incrementArgument")) {
				modifierType = "getArgument(" + argPtr + ").increment";
			}
			else if (modifierType.equals("addTryCatch") ||
					 modifierType.equals("addIf")) {
				
				modifierType = "getParentStatement()." + modifierType;
			}
			else if (modifierType.equals("addDebugMsgBefore")) {
				modifierType = "insertBefore";
			}
			else if (modifierType.equals("addDebugMsgAfter")) {
				modifierType = "insertAfter";
			}
			else if (modifierType.equals("replaceNewCall")) {
				modifierType = "replace";
			}
		}
		else if (pointcutType.equals("ArrayInitializerPointcut")) {
			
			if (modifierType.equals("replaceExpr")) {
				modifierType = "getExpression(" + argPtr + ").replace";
			}
		}
		else if (pointcutType.equals("NewArrayPointcut")) {
			
			if (modifierType.equals("replaceExpr")) {
				modifierType = "getInitializer().getExpression(" + argPtr + ").replace";
			}
			else if (modifierType.equals("replaceDimension")) {
				ArrayList<String> marr = modifierArgs;
				String dimPtr = "1";
				
				if (marr != null && marr.size() > 0) {
					dimPtr = marr.get(0);
				}
				
				modifierType = "getDimension(" + dimPtr + ").replace";
			}
			
			if (modifierType.equals("replaceInitializer")) {
				modifierType = "getInitializer().replace";
			}
			else if (modifierType.equals("addDebugMsgBefore")) {
				modifierType = "insertBefore";
			}
			else if (modifierType.equals("addDebugMsgAfter")) {
				modifierType = "insertAfter";
			} 
		} 
		else if (pointcutType.equals("ClassPointcut")) {
			
			if (modifierType.equals("replaceStatic")) {
				modifierType = "replaceMethodCallWithStaticMethod";
			}
			else if (modifierType.equals("replaceMethodCall")) {
				modifierType = "replaceMethodCall";
			}
		}
		else if (pointcutType.equals("ProjectPointcut")) {
			
			if (modifierType.equals("replaceStatic")) {
				modifierType = "replaceWithStaticMethod";
			}
			else if (modifierType.equals("addInterfaceToProject")) {
				modifierType = "addInterface";
			}
		} 
		else if (pointcutType.equals("LocalVariableDeclarationPointcut") ||
				 pointcutType.equals("FieldDeclarationPointcut")) {
			
			if (modifierType.equals("incrementInitializer")) {
				modifierType = "getInitializer().increment";
			}
			else if (modifierType.equals("decrementInitializer")) {
				modifierType = "getInitializer().decrement";
			} 
			else if (modifierType.equals("stubInitializer")) {
				modifierType = "getInitializer().stub";
			}
		} 
		else if (pointcutType.equals("IfStatementPointcut") ||
				 pointcutType.equals("DoStatementPointcut") ||
				 pointcutType.equals("WhileStatementPointcut") ||
				 pointcutType.equals("SynchronizedStatementPointcut") ||
				 pointcutType.equals("ForStatementPointcut") ||
				 pointcutType.equals("StatementPointcut")) {
			
			if (modifierArgs != null && modifierArgs.size() > 0) {
				if (modifierType.equals("replaceElseIfCondition")) {
					modifierType = "getElseIf(\"" + JALUtils.jalify(modifierArgs.get(0),false,args) + "\").getCondition().replace";
				}
				else if (modifierType.equals("insertBeforeElseIfBody")) {
					modifierType = "getElseIf(\"" + JALUtils.jalify(modifierArgs.get(0),false,args) + "\").getBody().insertBefore";
				}
				else if (modifierType.equals("insertAfterElseIfBody")) {
					modifierType = "getElseIf(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().insertAfter";
				}
				else if (modifierType.equals("replaceElseIfBody")) {
					modifierType = "getElseIf(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().replace";
				}
				else if (modifierType.equals("stubElseIfBody")) {
					modifierType = "getElseIf(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().stub";
				}
				else if (modifierType.equals("removeElseIf")) {
					modifierType = "getElseIf(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").stub";
				}
				else if (modifierType.equals("generateElseIfBodyComment")) {
					modifierType = "getElseIf(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().generateComment";
				}
				else if (modifierType.equals("addTryCatchToElseIfBody")) {
					modifierType = "getElseIf(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().addTryCatch";
				}
				else if (modifierType.equals("addIfToElseIfBody")) {
					modifierType = "getElseIf(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().addIf";
				}
				else if (modifierType.equals("addDebugMsgBeforeElseIf")) {
					modifierType = "getElseIf(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().insertBefore";
				}
				else if (modifierType.equals("addDebugMsgAfterElseIf")) {
					modifierType = "getElseIf(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().insertAfter";
				}
			}
			
			if (modifierType.equals("replaceCondition")) {
				modifierType = "getCondition().replace";
			}
			else if (modifierType.equals("insertBeforeBody")) {
				modifierType = "getBody().insertBefore";
			}
			else if (modifierType.equals("insertAfterBody")) {
				modifierType = "getBody().insertAfter";
			}
			else if (modifierType.equals("replaceBody")) {
				modifierType = "getBody().replace";
			}
			else if (modifierType.equals("stubBody")) {
				modifierType = "getBody().stub";
			}
			else if (modifierType.equals("generateBodyComment")) {
				modifierType = "getBody().generateComment";
			}
			else if (modifierType.equals("addTryCatchToBody")) {
				modifierType = "getBody().addTryCatch";
			}
			else if (modifierType.equals("addIfToBody")) {
				modifierType = "getBody().addIf";
			}
			else if (modifierType.equals("insertBeforeElseBody")) {
				modifierType = "getElse().insertBefore";
			}
			else if (modifierType.equals("insertAfterElseBody")) {
				modifierType = "getElse().insertAfter";
			}
			else if (modifierType.equals("replaceElseBody")) {
				modifierType = "getElse().replace";
			}
			else if (modifierType.equals("stubElseBody")) {
				modifierType = "getElse().stub";
			}
			else if (modifierType.equals("generateElseBodyComment")) {
				modifierType = "getElse().generateComment";
			}
			else if (modifierType.equals("addTryCatchToElseBody")) {
				modifierType = "getElse().addTryCatch";
			}
			else if (modifierType.equals("addIfToElseBody")) {
				modifierType = "getElse().addIf";
			}
			else if (modifierType.equals("addDebugMsgBeforeBody")) {
				modifierType = "getBody().insertBefore";
			}
			else if (modifierType.equals("addDebugMsgAfterBody")) {
				modifierType = "getBody().insertAfter";
			}
			else if (modifierType.equals("addDebugMsgBefore")) {
				modifierType = "insertBefore";
			}
			else if (modifierType.equals("addDebugMsgAfter")) {
				modifierType = "insertAfter";
			}
			else if (modifierType.equals("addDebugMsgBeforeElse")) {
				modifierType = "getElse().insertBefore";
			}
			else if (modifierType.equals("addDebugMsgAfterElse")) {
				modifierType = "getElse().insertAfter";
			}
		}
		else if (pointcutType.equals("SwitchStatementPointcut")) {

			ArrayList<String> margs = modifierArgs;
			
			if (margs != null && margs.size() > 0) {
				if (modifierType.equals("replaceCondition")) {
					modifierType = "getCondition().replace";
				}
				else if (modifierType.equals("replaceCaseCondition")) {
					modifierType = "getCase(\"" + JALUtils.jalify(margs.get(0),false,args) + "\").getCondition().replace";
				}
				else if (modifierType.equals("insertBeforeCaseBody")) {
					modifierType = "getCase(\"" + JALUtils.jalify(margs.get(0),false,args)+ "\").getBody().insertBefore";
				}
				else if (modifierType.equals("insertAfterCaseBody")) {
					modifierType = "getCase(\"" + JALUtils.jalify(margs.get(0),false,args)+ "\").getBody().insertAfter";
				}
				else if (modifierType.equals("replaceCaseBody")) {
					modifierType = "getCase(\"" + JALUtils.jalify(margs.get(0),false,args)+ "\").getBody().replace";
				}
				else if (modifierType.equals("stubCaseBody")) {
					modifierType = "getCase(\"" + JALUtils.jalify(margs.get(0),false,args)+ "\").getBody().stub";
				}
				else if (modifierType.equals("removeCase")) {
					modifierType = "getCase(\"" + JALUtils.jalify(margs.get(0),false,args)+ "\").stub";
				}
				else if (modifierType.equals("generateCaseBodyComment")) {
					modifierType = "getCase(\"" + JALUtils.jalify(margs.get(0),false,args)+ "\").getBody().generateComment";
				}
				else if (modifierType.equals("addTryCatchToCaseBody")) {
					modifierType = "getCase(\"" + JALUtils.jalify(margs.get(0),false,args)+ "\").getBody().addTryCatch";
				}
				else if (modifierType.equals("addIfToCaseBody")) {
					modifierType = "getCase(\"" + JALUtils.jalify(margs.get(0),false,args)+ "\").getBody().addIf";
				}
				else if (modifierType.equals("addDebugMsgBeforeCase")) {
					modifierType = "getCase(\"" + JALUtils.jalify(margs.get(0),false,args)+ "\").getBody().insertBefore";
				}
				else if (modifierType.equals("addDebugMsgAfterCase")) {
					modifierType = "getCase(\"" + JALUtils.jalify(margs.get(0),false,args)+ "\").getBody().insertAfter";
				}
				else if (modifierType.equals("addDebugMsgBefore")) {
					modifierType = "insertBefore";
				}
				else if (modifierType.equals("addDebugMsgAfter")) {
					modifierType = "insertAfter";
				} 
				else if (modifierType.equals("addDebugMsgBeforeDefault")) {
					modifierType = "getCase(\"default\").getBody().insertBefore";
				}
				else if (modifierType.equals("addDebugMsgAfterDefault")) {
					modifierType = "getCase(\"default\").getBody().insertAfter";
				}
			}
		} 
		else if (pointcutType.equals("AssignmentPointcut")) {

			if (modifierType.equals("replaceRHS")) {
				modifierType = "replace";
			}
			else if (modifierType.equals("replace")) {
				modifierType = "getParentStatement().replace";
			}
			
		} 
		else if (pointcutType.equals("TryStatementPointcut")) {
			
			if (modifierArgs != null && modifierArgs.size() > 0) {
				if (modifierType.equals("replaceExceptionType")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args) + "\").getException().replaceType";
				}
				else if (modifierType.equals("renameExceptionRef")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getException().rename";
				}
				else if (modifierType.equals("insertBeforeCatch")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().insertBefore";
				}
				else if (modifierType.equals("insertAfterCatch")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().insertAfter";
				}
				else if (modifierType.equals("replaceCatch")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().replace";
				}
				else if (modifierType.equals("stubCatch")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().stub";
				}
				else if (modifierType.equals("removeCatch")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").stub";
				}
				else if (modifierType.equals("generateCatchComment")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().generateComment";
				}
				else if (modifierType.equals("addTryCatchToCatch")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().addTryCatch";
				}
				else if (modifierType.equals("addIfToCatch")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().addIf";
				}
				else if (modifierType.equals("addDebugMsgBeforeCatch")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().insertBefore";
				}
				else if (modifierType.equals("addDebugMsgAfterCatch")) {
					modifierType = "getCatch(\"" + JALUtils.jalify(modifierArgs.get(0),false,args)+ "\").getBody().insertAfter";
				}
			}
				
			if (modifierType.equals("replaceCondition")) {
				modifierType = "getCondition().replace";
			}
			else if (modifierType.equals("insertBeforeBody")) {
				modifierType = "getBody().insertBefore";
			}
			else if (modifierType.equals("insertAfterBody")) {
				modifierType = "getBody().insertAfter";
			}
			else if (modifierType.equals("replaceBody")) {
				modifierType = "getBody().replace";
			}
			else if (modifierType.equals("stubBody")) {
				modifierType = "getBody().stub";
			}
			else if (modifierType.equals("generateBodyComment")) {
				modifierType = "getBody().generateComment";
			}
			else if (modifierType.equals("addTryCatchToBody")) {
				modifierType = "getBody().addTryCatch";
			}
			else if (modifierType.equals("addIfToBody")) {
				modifierType = "getBody().addIf";
			}
			else if (modifierType.equals("insertBeforeFinally")) {
				modifierType = "getFinally().insertBefore";
			}
			else if (modifierType.equals("insertAfterFinally")) {
				modifierType = "getFinally().insertAfter";
			}
			else if (modifierType.equals("replaceFinally")) {
				modifierType = "getFinally().replace";
			}
			else if (modifierType.equals("stubFinally")) {
				modifierType = "getFinally().stub";
			}
			else if (modifierType.equals("generateFinallyComment")) {
				modifierType = "getFinally().generateComment";
			}
			else if (modifierType.equals("addTryCatchToFinally")) {
				modifierType = "getFinally().addTryCatch";
			}
			else if (modifierType.equals("addIfToFinally")) {
				modifierType = "getFinally().addIf";
			} 
			else if (modifierType.equals("insertBeforeTryBody")) {
				modifierType = "getBody().insertBefore";
			}
			else if (modifierType.equals("insertAfterTryBody")) {
				modifierType = "getBody().insertAfter";
			}
			else if (modifierType.equals("replaceTryBody")) {
				modifierType = "getBody().replace";
			}
			else if (modifierType.equals("stubTryBody")) {
				modifierType = "getBody().stub";
			}
			else if (modifierType.equals("generateTryBodyComment")) {
				modifierType = "getBody().generateComment";
			}
			else if (modifierType.equals("addTryCatchToTryBody")) {
				modifierType = "getBody().addTryCatch";
			}
			else if (modifierType.equals("addIfToTryBody")) {
				modifierType = "getBody().addIf";
			}
			else if (modifierType.equals("addDebugMsgBeforeBody")) {
				modifierType = "getBody().insertBefore";
			}
			else if (modifierType.equals("addDebugMsgAfterBody")) {
				modifierType = "getBody().insertAfter";
			}
			else if (modifierType.equals("addDebugMsgBefore")) {
				modifierType = "insertBefore";
			}
			else if (modifierType.equals("addDebugMsgAfter")) {
				modifierType = "insertAfter";
			} 
			else if (modifierType.equals("addDebugMsgBeforeBody")) {
				modifierType = "getBody().insertBefore";
			}
			else if (modifierType.equals("addDebugMsgAfterBody")) {
				modifierType = "getBody.insertAfter";
			}
			else if (modifierType.equals("addDebugMsgBeforeFinally")) {
				modifierType = "getFinally().insertBefore";
			}
			else if (modifierType.equals("addDebugMsgAfterFinally")) {
				modifierType = "getFinally().insertAfter";
			} 
		}
		
		
		if (modifierType.equals("addDebugMsgBefore")) {
			modifierType = "insertBefore";
		}
		else if (modifierType.equals("addDebugMsgAfter")) {
			modifierType = "insertAfter";
		} 
		
		return modifierType;
	}

	private StringBuilder generateModArgs(String modifierType, ArrayList<String> margs, List<JumpletProperty> args) {
		ArrayList<ModifierArgument> modArgs = JALUtils.getModifierArgument(modifierType);
		int max = modArgs.size();
		boolean forceStr = false;
		
		if (modifierType.equals("replaceExpr") ||
				modifierType.equals("modifyArgument") ||
				modifierType.equals("incrementArgument") ||
				modifierType.equals("decrementArgument") ||
				modifierType.equals("modifyParameter")) {
			//these take a single argument which is always passed as a string
			max = 1;
			forceStr = true;
		}
		
		StringBuilder sb = new StringBuilder();
		sb.append("(\n");
		
		if (margs != null) {
			
			while(margs.size() < max) {
				margs.add("");
			}
			
			for(int i = 0; i < max; i++) {
				if (i != 0 || !skipFirstArg(modifierType)) {
					String arg = "";
					// a text typed in quotes gives the literal its quotes: only what is inside them is jalified
					String text = margs.get(i) == null ? "" : margs.get(i);
					boolean str = modArgs.get(i).getType().equals("String") || forceStr;
					boolean quoted = str && text.length() > 1 && text.startsWith("\"") && text.endsWith("\"");
					
					if (modArgs.get(i).getType().equals("int") && (margs.get(i) == null || margs.get(i).equals(""))) {
						arg = "0"; //if type of int and empty then set to 0
					} else {
						arg = JALUtils.jalify(quoted ? text.substring(1, text.length() - 1) : margs.get(i),false,args);
					}
					
					if (str) sb.append("\""); 
					sb.append(arg);
					if (str) sb.append("\""); 
					
					if ((i+1) != max) sb.append(",\n");
				}
			}
		}
		
		sb.append(")");
		return sb;
	}
	
	private String[] skipables = new String[] {
			"replaceElseIfCondition",
			"insertBeforeElseIfBody",
			"insertAfterElseIfBody",
			"replaceElseIfBody",
			"stubElseIfBody",
			"removeElseIf",
			"generateElseIfBodyComment",
			"addTryCatchToElseIfBody",
			"addIfToElseIfBody",
			"replaceCaseCondition",
			"insertBeforeCaseBody",
			"insertAfterCaseBody",
			"replaceCaseBody",
			"stubCaseBody",
			"removeCase",
			"generateCaseBodyComment",
			"addTryCatchToCaseBody",
			"addIfToCaseBody",
			"renameExceptionRef",
			"replaceExceptionType",
			"insertBeforeCatch",
			"insertAfterCatch",
			"replaceCatch",
			"stubCatch",
			"removeCatch",
			"generateCatchComment",
			"addTryCatchToCatch",
			"addIfToCatch",
			"replaceDimension",
			"addDebugMsgBeforeElseIf",
			"addDebugMsgAfterElseIf",
			"addDebugMsgBeforeCatch",
			"addDebugMsgAfterCatch",
			"addDebugMsgBeforeCase",
			"addDebugMsgAfterCase"
	};
	
	private boolean skipFirstArg(String mod) {
		for(String s: skipables) {
			if (mod.equals(s)) return true;
		}
		return false;
	}

	/**
	 * This will generate and return the pointcut arguments combined into a comma deliminated string.
	 * @param pc
	 * @param args
	 */
	private StringBuilder generatePointcutArgs(Pointcut pc, List<JumpletProperty> args) {
		StringBuilder sb = new StringBuilder();
		boolean anchored = (pc.getAnchorName() != null && !pc.getAnchorName().equals(""));
		
		String type = pc.getName();
		
		if (type.equals("ClassPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
		} else if (type.equals("MethodPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getEnclosingMethodName()));
			sb.append("\n,");
			genParams(pc,sb);
		} else if (type.equals("MethodCallPointcut") ||
				type.equals("NewCallPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				if (pc.getEnclosingMethodName() != null && !pc.getEnclosingMethodName().equals("")) {
					sb.append(wrapQuotes("public " + pc.getEnclosingMethodReturnType() + " " + pc.getEnclosingMethodName() + "(" + pc.getEnclosingMethodParams() + ")"));
				} else {
					sb.append(wrapQuotes(""));
				}
				sb.append("\n,");
			}
			sb.append(wrapQuotes(pc.getPointcutSpecifierData()));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("NewArrayPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(pc.getPointcutSpecifierData()));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("ArrayInitializerPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(JALUtils.jalify(pc.getPointcutSpecifierData(),false,args)));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("AssignmentPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(JALUtils.jalify(pc.getPointcutSpecifierData(),false,args)));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("BlockPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("ConstructorPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			genParams(pc,sb);
		} else if (type.equals("ConstructorInvocationPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			sb.append(wrapQuotes("public "+pc.getEnclosingMethodName()+"("+pc.getEnclosingMethodParams() +")"));
		} else if (type.equals("DoStatementPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(JALUtils.jalify(pc.getPointcutSpecifierData(),false,args)));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("FieldDeclarationPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			sb.append(wrapQuotes(JALUtils.jalify(pc.getPointcutSpecifierData(),false,args)));
		} else if (type.equals("ForStatementPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(JALUtils.jalify(pc.getPointcutSpecifierData(),false,args)));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("IfStatementPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(JALUtils.jalify(pc.getPointcutSpecifierData(),false,args)));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("LocalVariableDeclarationPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(JALUtils.jalify(pc.getPointcutSpecifierData(),false,args)));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("StatementPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(JALUtils.jalify(pc.getPointcutSpecifierData(),false,args)));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("SwitchStatementPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(JALUtils.jalify(pc.getPointcutSpecifierData(),false,args)));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("TryStatementPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("VariableReferencePointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(JALUtils.jalify(pc.getPointcutSpecifierData(),false,args)));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} else if (type.equals("WhileStatementPointcut") || type.equals("SynchronizedStatementPointcut")) {
			sb.append(wrapQuotes(pc.getClassName()));
			sb.append("\n,");
			if (anchored) {
				sb.append(wrapQuotes(pc.getAnchorName()));
				sb.append("\n,");
			} else {
				sb.append(wrapQuotes(pc.getEnclosingMethodName()));
				sb.append("\n,");
				genParams(pc,sb);
				sb.append("\n,");
			}
			sb.append(wrapQuotes(JALUtils.jalify(pc.getPointcutSpecifierData(),false,args)));
			sb.append("\n,");
			sb.append(wrapQuotes(pc.getOccurrences()));
		} 
		
		return sb;
	}


	/**
	 * Gnenerate the AST String array to call the appropriate API AST method to generate the correct JAL code
	 * @param pc - the pointcut we are generating code for
	 * @param sb - the code is appended to the sb
	 */
	private void genParams(Pointcut pc, StringBuilder sb) {
		if (pc.getEnclosingMethodParamsTypes() != null && !pc.getEnclosingMethodParamsTypes().equals("")) {
			sb.append(genStringArray(pc.getEnclosingMethodParamsTypes()));
		}
		else {
			sb.append(genStringArray(null));
		}
	}
	
	private String genStringArray(String[] params) {
		StringBuilder ret = new StringBuilder();
		
		if (params == null) return "(String[])null";
		
		ret.append("new String[] {");
		
		for(String s: params) {
			ret.append("\"" + s + "\",");
		}
		
		if (ret.length() <= 0) {
			return "";
		}
		
		return (params.length > 0 ? ret.substring(0,ret.length() -1) : ret.toString()) + "}";
	}

	/**
	 * Wraps the name in double quotes unless it is already quoted.
	 * @param name
	 * @return the quoted name, or an empty quoted string for null
	 */
	private String wrapQuotes(String name) {
        if (name == null) {
        	return "\"\"";
        }
        if (name.startsWith("\"") && name.endsWith("\"")) {
            return name;
        }
        return "\"" + name + "\"";
    }
	
	
	public void deleteAspect(String aspectIdentifier, String srcFolderPath,
			String packageName, String jumpletName) {
		
		this.jumpletName = jumpletName;
		
		jumpletClass = getJumpletClass(srcFolderPath);
		
		String packagePath = packageName.replace('.',File.separatorChar);

		String fname = srcFolderPath + File.separator + packagePath +  File.separator + aspectIdentifier;

		try {
			removeAspectInstantiationExecutionCode(packageName, aspectIdentifier, ASTAdjustment.getInstance(srcFolderPath),aspectIdentifier);	
		} catch(AdjustException adje1) {
			log.error("Error removing deleted calls from the .AE_" + jumpletClass + ".java :" + adje1.toString());
		}
		
		File fxml = new File(fname + ".axml");
		
		try {
			fxml.delete();
		} catch(Exception e) {}
		
		File fjava = new File(fname + ".java");
		
		try {
			fjava.delete();
		} catch(Exception e) {}
	}
	
	
	/**
	 * Generates the source code from an Aspect Tree Node where the Node is the root Aspect Node.
	 * @param node
	 * @param jumpletArgs
	 * @return the generated code, or null if generating it failed.
	 */
	public String generateCodeStatements(Aspect node, List<JumpletProperty> jumpletArgs) {
		String sourceCode = "";
		
		try {
			sourceCode = generatePointcutSourceCodeStatements(node, jumpletArgs);
		} catch(Exception e) {
			return null;
		}
		return sourceCode;
	}


	/**
	 * Generates the pointcut and modifier statements of all pointcuts of the aspect.
	 * @param node
	 * @param args
	 * @return
	 */
	public String generatePointcutSourceCodeStatements(Aspect node, List<JumpletProperty> args) {

		List<Pointcut> pointcuts = node.getPointcuts();
        StringBuilder s = new StringBuilder();
        
        for(Pointcut pc: pointcuts) {
        	generatePointcutFactoryAPICall(pc, s, args);
        	
        	List<Modifier> mods = pc.getModifiers();

            for(Modifier mod: mods) { 
            	generateModifierCodeStatements(pc, mod, s, args);
            }
        }
        
        return s.toString();
    }
	
}
