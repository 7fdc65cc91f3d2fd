package FensaNex;

import java.util.Vector;

/**
 * Description of an entry: its parent, namespace, name, prefix and type name, its attributes and
 * children, and how many times it may occur (-1: not set).
 */
class kaa {
	final kaa parent;
	final String namespace, name, prefix, typeName;
	final Vector attributes, children;
	final int minOccurs, maxOccurs;

	kaa(kaa parent, String namespace, String name, String prefix, String typeName, Vector attributes, Vector children, int minOccurs, int maxOccurs) {
		this.parent = parent;
		this.namespace = namespace;
		this.name = name;
		this.prefix = prefix;
		this.typeName = typeName;
		this.attributes = attributes;
		this.children = children;
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
	}
}
