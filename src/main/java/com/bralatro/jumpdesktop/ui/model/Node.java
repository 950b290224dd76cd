package com.bralatro.jumpdesktop.ui.model;

import java.io.Serializable;
import java.rmi.server.UID;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Base class of all the JOB nodes  
 */
public class Node implements Serializable, IPropertySource {
	
	Logger log = Logger.getLogger( Node.class );
	
	private static final long serialVersionUID = -4945480578336070667L;
	
	protected ArrayList<Node> _children;
	
	protected String name;
	protected static final String PROPERTY_TEXT = "text";
	
	/**
	 * One editable "Name" property for the properties view, backed by the name field through
	 * PROPERTY_TEXT.
	 */
	protected final Object[][] PropertiesTable ={
			{PROPERTY_TEXT, new TextPropertyDescriptor(PROPERTY_TEXT, "Name") },
	};
	
	protected XmlObject xmlObject;
	
	public Object getEditableValue() {
		return this;
	}
	
	
	protected boolean isChecked = true;

	public boolean getCheckedState(){
		
		return isChecked;
		
	}
	
	public void setCheckedState( boolean isChecked ){
		
		this.isChecked = isChecked;
		
	}
	
	
	public org.eclipse.ui.views.properties.IPropertyDescriptor[] getPropertyDescriptors() {
		// The descriptors are the shared instances from PropertiesTable, and each call sets their
		// category to "Basic" again.
		IPropertyDescriptor[] propertyDescriptors = new IPropertyDescriptor[PropertiesTable.length];
		for(int i=0;i<PropertiesTable.length;i++) {
			PropertyDescriptor descriptor = (PropertyDescriptor)PropertiesTable [i][1];
			propertyDescriptors [i] = descriptor;
			descriptor.setCategory("Basic");
		}
		return propertyDescriptors;
	}

	public Object getPropertyValue(Object id) {
		if(id.equals(PROPERTY_TEXT))
			return name;
		return null;
	}

	public boolean isPropertySet(Object id) {
		return false;
	}

	public void resetPropertyValue(Object id) {
	}

	/**
	 * The value is cast to String, so any other type throws ClassCastException.
	 */
	public void setPropertyValue(Object id, Object value) {
		if(id.equals(PROPERTY_TEXT)) {
			this.name = (String) value;
		}
	}
	
	public Node(){
		
	}
	
	public static byte NONE  		 				= 0;
	public static byte ISSUE 						= 1;
	public static byte JUMPLET 						= 2;
	public static byte CATEGORY 					= 3;
	public static byte ASPECT 						= 4;
	public static byte ADVICE 						= 5;
	public static byte POINTCUT 					= 6;
	public static byte MODIFIER						= 6;
	public static byte JUMPLETASPECTGROUP 			= 7;
	public static byte JUMPLETASPECT 				= 8;
	public static byte JUMPLETREFERENCEGROUP 		= 9;
	public static byte JUMPLETREFERENCE 			= 10;
	public static byte JUMPLETCOPYGROUP 			= 11;
	public static byte JUMPLETCOPY 					= 12;
	public static byte JUMPLETINJECTGROUP 			= 13;
	public static byte JUMPLETINJECT 				= 14;
	public static byte JUMPLETFILEGROUP 			= 15;
	public static byte JUMPLETFILE 					= 16;
	
	protected byte type = NONE;
	protected int orderId;
	protected String description;
	
	protected Comment comments[];
	
	protected Node parent;	
	protected int uid;
	
	/**
	 * The new node adds itself to the parent's child list. Callers must not also call addChild for
	 * it, or it will be listed twice.
	 */
	public Node(Node parent, String name){

		this.initializeUid();	
		this.name = name;
		_children = new ArrayList<Node>();
		this.parent = parent;
		if(parent!=null)
			parent.addChild(this);
			
	}
	
	public void setUID(int id){
		
		uid = id;
		
	}
	public void initializeUid(){
		
		this.uid = 0;
		
		// Retries until the hash is nonzero, so a node built with the two-argument constructor
		// never has uid 0. setUID can still set any value, including 0.
		while(this.uid == 0){

			UID _uid = new UID();
			this.uid = _uid.hashCode();
			
		}
		
	}
	
	/**
	 * Set the name of the node
	 * @param name The name of the node
	 */
	public void setName( String name ){
		
		this.name = name;
		
	}
	
	/**
	 * Returns the byte representation of the node type. To get an understanding of
	 * what this byte value means, see the basic types of this class:<br>
	 * ISSUE<br>
	 * JUMPLET<br>
	 * CATEGORY<br>
	 * ASPECT<br>
	 * ADVICE<br>
	 * POINTCUT<br>
	 * JUMPLETASPECTGROUP<br>
	 * JUMPLETASPECT<br>
	 * JUMPLETREFERENCEGROUP<br>
	 * JUMPLETREFERENCE<br>
	 * JUMPLETCOPYGROUP<br>
	 * JUMPLETCOPY<br>
	 * JUMPLETINJECTGROUP<br>
	 * JUMPLETINJECT<br>
	 * JUMPLETFILEGROUP<br>
	 * JUMPLETFILE<br>
	 * 
	 * @return Byte representation of the node type.
	 */
	public byte getType(){
		
		return type;
		
	}
	
	/**
	 * Get the order identification number. The order id represents, well, the order of the
	 * nodes in the tree.
	 * @return Order identification number
	 */
	public int getOrderId(){
		
		return this.orderId;
		
	}	
	
	/**
	 * Set the order identification number. The order id represents, well, the order of the
	 * nodes in the tree.
	 * @param orderId Order identification number
	 */
	public void setOrderId(int orderId){
		this.orderId = orderId;
	}
	
	/**
	 * Get the child in position of i in the node children array
	 * @param i position of the child in the node children array
	 * @return The child in position of i in the node children array
	 */
	public Node getChild( int i ){
		// An out-of-range index gives null instead of an exception.
		if( i < 0 || i >= getNumberOfChildren() ){
			return null;
		}
		return (Node) _children.get(i);
	}
	
	/**
	 * Swaps the index position of the child1 node with child2 node
	 * @param child1 First child node
	 * @param child2 Second child node
	 */
	public void swap(Node child1, Node child2){
		
		// Both nodes must already be children, because a missing one yields -1 and set throws
		// IndexOutOfBoundsException. The order ids are swapped along with the list slots so that
		// the two stay in step.
		int c1 = this.findChild(child1);
		int c2 = this.findChild(child2);
		this._children.set( c1, child2 );
		this._children.set( c2, child1 );
		
		int idTemp = child1.getOrderId();
		child1.setOrderId( child2.getOrderId() );
		child2.setOrderId( idTemp );
		
	}
	
	/**
	 * Returns the number of children of the node
	 * @return Number of children of the node
	 */
	public int getNumberOfChildren(){
		return this._children == null ? 0 : _children.size();	
	}	
	
	/**
	 * Find the position of the child in the node children array
	 * @param node The node to find
	 * @return Position of the child in the node children array
	 */
	public int findChild( Node node )
	{		
		if ((_children == null) || (node == null)) {
				
			return -1;
				
		}
		int pos = _children.indexOf(node);
		return pos;
	}
	
	/**
	 * Check if the node is an Issue node
	 * @return If the node is an Issue node
	 */
	public boolean isIssue(){
		
		return this instanceof IssueNode;
		
	}
		
	/**
	 * Check if the node is a Tira collection Category node
	 * @return If the node is a Tira collection Category node
	 */
	public boolean isTiraCollectionCategory(){
		
		if( this.isCategory() ){
			
			// Matched by name prefix, so any category whose name begins with "Tira Collection"
			// qualifies.
			if( name.startsWith("Tira Collection") ){
			
				return true;
			
			}	
			
		}
		
		return false;
		
	}
	
	/**
	 * Check if the node is a Category node
	 * @return If the node is a Category node
	 */
	public boolean isCategory(){
		
		return this instanceof CategoryNode;
		
	}
	
	/**
	 * @return If the node is a Jumplet node
	 */
	public boolean isJumplet() {
		return (this instanceof JumpletNode);
	}
	
	/**
	 * Get the first child of the node
	 * @return The first child of the node
	 */
	public Node getFirstChild(){
		if( this._children == null || this._children.isEmpty() ){
			return null;
		}
		return (Node) _children.get(0);
		
	}	
	
	/**
	 * Adds a Node to the child list with specification where the node should be
	 * placed.
	 * @param node Node to add to the child list
	 * @param pos Position of the node in the children list
	 */
	public void addChild( Node node, int pos ){
		// A position past the end is ignored and the node is not added. A position equal to the
		// size appends, and a negative one throws IndexOutOfBoundsException from ArrayList. The
		// node's parent field is not updated here.
		if(node == null) {
			throw new NullPointerException();
		} else if(_children.size() < pos ){
			return;
		}
		_children.add(pos, node);
	}
	
	/**
	 * Adds a Node to the child list
	 * @param node Node to add to the child list
	 */
	public void addChild( Node node ){
		if(node == null) {
			throw new NullPointerException();
		}
		_children.add(node);
	}
	
	/**
	 * Depth-first, with each parent before its children. For a root with children A and B, the
	 * order is root, A, all of A's descendants, then B and its descendants.
	 */
	private void doFlatten( Node gadget, ArrayList<Node> allGadgets) {
		allGadgets.add(gadget);
		Node[] children = gadget.getChildren();
		for( int i = 0; i < children.length; i++) {
			doFlatten(children[i], allGadgets);
		}
	}
	
	/**
	 * Check if the Node is a instance of the Node class and that the Unique ID of the
	 * object are equivalent to the current node.
	 * @param object
	 * @return If the Node is a instance of the Node class and that the Unique ID of the
	 * object are equivalent to the current node.
	 */
	public boolean equals( Object object ) {
		
		// Two nodes are equal when their uids match, so setUID can make distinct nodes equal.
		// hashCode returns the same uid to stay consistent. findChild and removeChild depend on
		// this through ArrayList.
		if( !(object instanceof Node ) )
			return false;
		if( this == object )
			return true;
		
		Node gadget = (Node) object;
		if( this.uid == gadget.getUid())
			return true;		
		
		return false;
		
	}
	
	/**
	 * Get a flattened array of the nodes.
	 * @return Flattened array of all the nodes.
	 */
	public Node[] flatten() {
		
		ArrayList<Node> result = new ArrayList<Node>();
		doFlatten( this, result );
		return (Node[]) result.toArray(new Node[result.size()]);
		
	}
	
	/**
	 * @return The children of the node.
	 */
	public Node[] getChildren() {
		return (Node[]) _children.toArray(new Node[_children.size()]);
	}
	
	/**
	 * Get the name of the node
	 * @return The name of the node
	 */
	public String getName(){		
		
		return this.name;
		
	}
	
	/**
	 * Get the parent of the node
	 * @return the parent of the node
	 */
	public Node getParent(){		
		
		return this.parent;
		
	}	
	
	public int hashCode(){
		
		return this.uid;
		
	}	
	
	/**
	 * Check to see if the node has a parent that is the same as the Node gadget.
	 */
	public boolean hasParent( Node gadget ) {
		// Walks up through the ancestors recursively, so this is true for any ancestor and not
		// only the direct parent.
		if(this.parent == null){
			return false;
		}
		if(this.parent.equals(gadget)){
			return true;
		}
		else if(this.parent.hasParent(gadget)){
			return true;
		}
		return false;
	}
	
	/**
	 * @param node Node to remove
	 * @return If deleting node was successful
	 */
	public boolean removeChild( Node node ){
		
		// Removes the node only from the model child list. The XML is untouched, and the node's
		// parent field still points here.
		return this._children.remove(node);
		
	}
	
	/**
	 * @param node Node to delete
	 * @return If delete node was successful
	 */
	public boolean deleteChild( Node node ){
		
		// Removes only the XML element whose object is the same instance as the node's XmlObject,
		// compared by reference. The model child list is left as it is.
		XmlCursor xc = this.getXmlObject().newCursor();		
			
		xc.toFirstChild();
		
		do{
			
			if (xc.getObject() == node.getXmlObject() ){
				
				return xc.removeXml();
				
			}
			
		}while ( xc.toNextSibling() );		
		
		return false;
		
	}
	
	/**
	 * Set the parent of the node
	 * @param newParent The parent of the node
	 */
	public void setParent( Node newParent ){		
		
		setParent(newParent, false);
		
	}
	
	/**
	 * Set the parent of the node
	 * @param newParent The parent of the node
	 * @param copy whether or not the node should be copied also
	 */
	public void setParent( Node newParent, boolean copy ){		
		
		// With copy set, the node stays in the old parent's list and is also added to the new one,
		// so it is listed under both.
		if(this.parent!=null && !copy){
			this.parent.removeChild(this);
		}
		
		this.parent = newParent;
		if(newParent!=null)
			newParent.addChild(this);
		
	}
	
	/**
	 * Get the string representation of the name of the node.
	 * @return The string representation of the name of the node.
	 */
	public String toString() {
		
		return this.name;
		
	}

	/**
	 * Get the comments of the node 
	 * @return the comments of the node
	 */
	public Comment[] getComments() {
		
		return comments;
		
	}

	/**
	 * Set the comments of the node 
	 * @param comments the comments of the node to set
	 */
	public void setComments(Comment[] comments) {
		
		this.comments = comments;
		
	}
	
	/**
	 * Get the description of the node 
	 * @return The description of the node
	 */
	public String getDescription(){
		
		return this.description;
		
	}
	
	/**
	 * Set the description of the node
	 * @param description The description of the node to set
	 */
	public void setDescription(String description){
		
		this.description = description;
		
	}
	
	/**
	 * Get the XmlObject of the node 
	 * @return The XmlObject
	 */
	public XmlObject getXmlObject(){
		
		return this.xmlObject;
		
	}
	
	/**
	 * Set the XmlObject of the node
	 * @param xmlObject The XmlObject to use for the node
	 */
	public void setXmlObject( XmlObject xmlObject ){
		
		this.xmlObject = xmlObject;
		
	}	
	
	/**
	 * Set the INodeSerializerDelegate for the node. This is the serializer that will
	 * be used to serialize this object.
	 * @param serializer INodeSerializerDelegate to use for the this object.
	 */
	public void setSerializerDelegate( INodeSerializerDelegate serializer ){
		
		this.serializer = serializer;
		
	}
	
	/**
	 * Get the serializer that is used for serializing this object
	 * @return Serializer that is used for serializing this object
	 */
	public INodeSerializerDelegate getSerializerDelegate(){
		
		return this.serializer;
		
	}
	
	//Delegated Object

	private INodeSerializerDelegate serializer = null;
	/**
	 * Set through setOverlay. The node disposes this image when it is finalized, so the image must
	 * not be shared with anything that outlives the node.
	 */
	private Image overlayImage = null;
	private String overlayString = null;
	
	/**
	 * Get the uid of the node
	 * @return The uid of the node
	 */
	public int getUid(){
		
		return this.uid;
		
	}
	
	/**
	 * Set the overlay string and icon for the node.
	 * @param text The text to place on the overlay
	 * @param image The SWT Image to place on the overlay
	 */
	public void setOverlay(String text, Image image){
		
		this.overlayString = text;
		this.overlayImage = image;
		
	}
	
	/**
	 * Get the text used on the overlay,
	 * @return The text used on the overlay
	 */
	public String getOverlayString(){
		
		return this.overlayString;
		
	}

	/**
	 * Get the image used on the node.
	 * @return The SWT Image used on the node.
	 */
	public Image getOverlay(){

		return overlayImage;
		
	}
	
	@Override
	protected void finalize() throws Throwable {
		
		try{
			
			// Runs only when the node is garbage collected, and only then is the SWT overlay image
			// released.
			if(this.overlayImage != null )
				this.overlayImage.dispose();
			
		}finally{
			
			super.finalize();
			
		}
		
	}
	
	
}
