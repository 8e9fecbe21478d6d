/*
 * Class in the resources package that declares no members.
 */
package resources;

public class Resources
{
}
