package app.core;

class EmptyPlaceholder
{
}
