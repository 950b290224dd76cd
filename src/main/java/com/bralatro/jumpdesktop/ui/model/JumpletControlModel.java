package com.bralatro.jumpdesktop.ui.model;

import com.solviza.jump.doc.jumplet.xml.ControlDocument;
import com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.DeviceContent;
import com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.DeviceContent.Content;
import com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.Files;
import com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.Files.File;
import com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.PackageName;
import com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.References;
import com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.References.Reference;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Class to implement the model for the Jumplet Control
 */
class JumpletControlModel implements Serializable
{

  private ControlDocument.Control jumpletControl;
  private static final long serialVersionUID = -4093636600447999524L;

  /**
   * For example, "com.x.Foo" gives "com.x.aspects.AE_Foo". getFullyQualifiedClassname must not
   * return null here, or this throws.
   */
  public String getFullyQualifiedAspectEngineClass()
  {
    String jumpletClass = this.getFullyQualifiedClassname();
    String jumpletPackage = jumpletClass;
    String jumpletClassName = jumpletClass;

    // The check is > 0 rather than >= 0, so a name with a leading dot and no other dot is not
    // split. Without a split, the whole name is used as both package and class.
    if (jumpletClass.lastIndexOf(".") > 0)
    {
      jumpletPackage = jumpletClass.substring(0, jumpletClass.lastIndexOf("."));
      jumpletClassName = jumpletClass.substring(jumpletClass.lastIndexOf(".") + 1);
    }
    return jumpletPackage + ".aspects.AE_" + jumpletClassName;
  }



  /**
   * Returns null if either the package element or the class is missing. "com.x" and "Foo" give
   * "com.x.Foo".
   */
  public String getFullyQualifiedClassname()
  {
    PackageName packageName = jumpletControl.getPackageName();
    String className = jumpletControl.getJumpletClass();

    if ((packageName == null) || (className == null))
      return null;

    // A package name that is blank or whitespace yields the bare class name.
    if (packageName.getName().trim().length() > 0)
      return packageName.getName() + "." + className;
    else
      return className;
  }


  /**
   * New means the repository hash is present but empty. A null repository hash counts as not new.
   */
  public boolean isNew()
  {
    String repoHash = this.getRepoHash();

    if ((repoHash != null) && (repoHash.length() <= 0))
      return true;
    else
      return false;
  }

  /**
   * A null repository hash with a non-null local hash counts as changed. A null local hash is
   * never changed.
   */
  public boolean isChanged()
  {
    String repoHash = this.getRepoHash();
    String hash = this.getHash();

    if ((this.isNew() == false) && ((hash != null) && (hash.equals(repoHash) == false)))
      return true;
    else
      return false;
  }

  /**
   * OK only when the jumplet is not new and the local hash equals the repository hash exactly.
   */
  public boolean isOk()
  {
    String repoHash = this.getRepoHash();
    String hash = this.getHash();

    if ((this.isNew() == false) && ((hash != null) && (hash.equals(repoHash) == true)))
      return true;
    else
      return false;
  }

  /**
   * Constructor
   *
   * @param control
   */
  public JumpletControlModel(ControlDocument.Control control)
  {
    this.jumpletControl = control;
  }

  /**
   * Method to return the Jumplet's ID
   *
   * @return String
   */
  public String getID()
  {
    return this.jumpletControl.getId();
  }

  /**
   * Method to update the ID element of the Jumplet Control file
   *
   * @param id
   */
  public void updateId(String id)
  {
    this.jumpletControl.setId(id);
  }

  /**
   * Method to return the Jumplet's hash
   *
   * @return String
   */
  public String getHash()
  {
    return this.jumpletControl.getHash();
  }

  public boolean isStateful()
  {
    return this.jumpletControl.getStateful();
  }

  /**
   * Method to update the hash element of the Jumplet Control file
   *
   * @param hash
   */
  public void updateHash(String hash)
  {
    this.jumpletControl.setHash(hash);
  }

  /**
   * Method to update the repository hash element of the Jumplet Control file
   *
   * @param hash
   */
  public void updateRepoHash(String hash)
  {
    this.jumpletControl.setRepoHash(hash);
  }

  /**
   * Method to return the repository's hash for this control file.
   */
  public String getRepoHash()
  {
    return this.jumpletControl.getRepoHash();
  }


  /**
   * Method to retrieve the References object from the Jumplet control object
   *
   * @return References
   */
  public References getReferences()
  {
    return this.jumpletControl.getReferences();
  }

  /**
   * Method to retrieve the list of references from the References object
   *
   * @return reference list
   */
  public List<Reference> getReferenceList()
  {
    return this.getReferences().getReferenceList();
  }

  /**
   * Method to retrieve the includes of this jumplet's references.
   */
  public ArrayList<String> getAllReferenceList()
  {
    ArrayList<String> listRefNames = new ArrayList<String>();

    for (Reference reference : this.jumpletControl.getReferences().getReferenceList())
    {
      listRefNames.add(reference.getInclude());
    }

    return listRefNames;
  }

  /**
   * Method to update the References Document
   *
   * @param depNames
   * @param depIncludes
   * @param depRevisions
   */
  public void updateReferenceList(String[] depNames, String[] depIncludes, String[] depRevisions)
  {
    References references = this.jumpletControl.getReferences();
    references.getReferenceList().clear();

    // The three arrays are parallel. depIncludes and depRevisions must be at least as long as
    // depNames, or this throws after the old references have been cleared.
    for (int i = 0; i < depNames.length; i++)
    {
      Reference newRef = references.addNewReference();
      newRef.setInclude(depIncludes[i]);
      newRef.addName(depNames[i]);
      newRef.setRevision(depRevisions[i]);
    }
  }

  /**
   * Method to update the Files Document
   *
   * @param index
   */
  public void updateFileList(Map<String, String> index)
  {
    // The whole Files element is replaced, so paths absent from index no longer appear.
    this.jumpletControl.setFiles(com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.Files.Factory.newInstance());
    ControlDocument.Control.Files oldFiles = this.jumpletControl.getFiles();

    List<File> oldFileList = oldFiles.getFileList();

    // Each key becomes one File entry whose hash is the mapped value.
    for (String relPath : index.keySet())
    {
      File file = null;

      for (File f : oldFileList)
      {
        if (f.getPath().equals(relPath))
        {
          file = f;
          break;
        }
      }

      if (file == null)
      {
        file = oldFiles.addNewFile();
        file.setPath(relPath);
      }

      file.setHash(index.get(relPath));
    }
  }

  public ArrayList<JumpletDeviceContent> getDeviceContent()
  {
    ArrayList<JumpletDeviceContent> deviceContentList = new ArrayList<JumpletDeviceContent>();

    // Returns copies, so edits to the returned list or its items do not reach the XML. Use
    // updateDeviceContentList to write changes.
    for (com.solviza.jump.doc.jumplet.xml.ControlDocument.Control.DeviceContent.Content content : this.jumpletControl.getDeviceContent().getContentList())
    {
      deviceContentList.add(new JumpletDeviceContent(content.getFromDevice(), content.getToDevice()));
    }

    return deviceContentList;
  }

  /**
   * Method to set the turnOnByDefault flag
   *
   * @param enabledByDefault
   */
  public void updateIsEnabledByDefault(boolean enabledByDefault)
  {
    this.jumpletControl.setTurnOnByDefault(enabledByDefault);
  }

  /**
   * Method to update the DeviceContentList Document
   *
   * @param deviceContentList
   */
  public void updateDeviceContentList(ArrayList<JumpletDeviceContent> deviceContentList)
  {
    DeviceContent deviceContent = this.jumpletControl.getDeviceContent();
    // Clearing first makes the XML list match the given list exactly, in order.
    deviceContent.getContentList().clear();

    for (JumpletDeviceContent jumpletDC : deviceContentList)
    {
      Content newContent = deviceContent.addNewContent();
      newContent.setFromDevice(jumpletDC.getFromDevice());
      newContent.setToDevice(jumpletDC.getToDevice());
    }
  }

  public List<File> getFilesList()
  {
    return this.jumpletControl.getFiles().getFileList();
  }

  public List<File> getFileList(Files files)
  {
    return files.getFileList();
  }

  /**
   * Deep copy by Java serialization. Returns null if writing or reading fails, for example when
   * the held control cannot be serialized.
   */
  public JumpletControlModel copy()
  {
    JumpletControlModel obj = null;

    // Write the object out to a byte array
    try
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ObjectOutputStream out = new ObjectOutputStream(bos);
      out.writeObject(this);
      out.flush();
      out.close();

      // Make an input stream from the byte array and read
      // a copy of the object back in.
      ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
      obj = (JumpletControlModel) in.readObject();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    catch (ClassNotFoundException cnfe)
    {
      cnfe.printStackTrace();
    }

    return obj;
  }


  /**
   * @return the jumpletControl
   */
  public ControlDocument.Control getJumpletControl()
  {
    return jumpletControl;
  }


  /**
   * @param jumpletControl the jumpletControl to set
   */
  public void setJumpletControl(ControlDocument.Control jumpletControl)
  {
    this.jumpletControl = jumpletControl;
  }

}
