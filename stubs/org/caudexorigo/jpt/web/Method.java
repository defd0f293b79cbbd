// Stand-in for the org.caudexorigo web framework, which no registry serves: only what this project calls.
package org.caudexorigo.jpt.web;

public enum Method
{
	GET, HEAD, POST
}
