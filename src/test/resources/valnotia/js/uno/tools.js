function twice(n)
{
	return n * 2;
}
function greet(s)
{
	return "hello " + s;
}
