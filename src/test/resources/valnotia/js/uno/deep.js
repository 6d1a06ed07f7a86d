function deep(s)
{
	return "deep " + s;
}
