/*
 * Lays out and draws a grid of items built from an observable collection: the item renderer turns
 * each element into a drawable, which is wrapped in a ListItem sharing one ItemStyle. Changes to
 * the collection, style, margins or selection go through resetContent, which disposes every
 * ListItem and rebuilds them. fillList then works out how many cells fit, may reserve the last
 * cell for a footer, and gives each ListItem its rectangle. Cells fill column by column from the
 * top row, with y growing upward. draw paints background, border, items, footer and dividers in
 * that order.
 */
package com.torsara.sdk.view.list;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.torsara.sdk.model.ObservableCollection;

import java.util.ArrayList;
import java.util.List;

public class ListBox implements IObserver, IDrawable {
	private float _dividerThickness;
	private float _marginRight;
	private float _marginBottom;
	private float _marginLeft;
	private float _marginTop;
	private float _itemHeight;
	
	private int _columnQty;
	/**
	 * Number of leading ListItems that are laid out and drawn: the smaller of the item count and
	 * columns times whole rows, lowered by one when the footer takes the last cell.
	 */
	private int _maxItemCount;
	/**
	 * Display index of the selected cell, compared with the cell counter in
	 * setItemBackgroundState; -1 means none.
	 */
	private int _selectedItem;

	private boolean _alwaysUseFooter;
	/**
	 * Set by setFooterState on each layout and read by draw.
	 */
	private boolean _showFooter;

	private Color _listBackgroundColor;
	private Color _dividerColor;

	private IContentRenderer _renderer;
	private IContentRenderer _footerRenderer;

	private ListItem _footerItem;
	
	private ItemStyle _itemStyle;

	private Rectangle _dimensions;

	private Texture _border;
	private Texture _shapeTexture;

	private ObservableCollection _items;

	/**
	 * One ListItem per collection element, in collection order; null after clearContent until a
	 * rebuild finds items.
	 */
	private List<ListItem> _containers;

	private boolean _useAlternateColumn;

	public ListBox(IContentRenderer renderer)
	{
		// Defaults come first because they create the white texture, the empty container list and
		// the default style that the rest of the class uses.
		initializeDefaultValues();
		_renderer = renderer;
		_footerRenderer = null;
	}

	public ListBox(IContentRenderer renderer, IContentRenderer footerRenderer)
	{
		initializeDefaultValues();
		_renderer = renderer;
		_footerRenderer = footerRenderer;
	}
	
	@Override
	public void draw (SpriteBatch batch){
		if(_shapeTexture != null && _listBackgroundColor != null)
		{
			// Tinting the white shape texture gives a solid fill; the batch colour is reset to
			// white afterwards so later draws are not tinted.
			batch.setColor(_listBackgroundColor);
			batch.draw(_shapeTexture, _dimensions.x, _dimensions.y, _dimensions.width, _dimensions.height);
			batch.setColor(1f, 1f, 1f, 1f);
		}
		if(_border != null)
			batch.draw(_border, _dimensions.x, _dimensions.y, _dimensions.width, _dimensions.height);
		
		if(_containers != null && !_containers.isEmpty())
			drawContainers(batch);
		
		if(_showFooter && _footerItem != null)
			_footerItem.draw(batch);
		
		// Dividers come last so they lie over item backgrounds.
		if(_shapeTexture != null && _dividerColor != null && _dividerThickness > 0)
			drawDividers(batch);
	
	}

	@Override
	public Vector2 getDrawableSize ()
	{
		return _dimensions.getSize(new Vector2());
	}

	@Override
	public void dispose ()
	{
		if(_items != null)
		{
			// Detach so the collection stops notifying a list that is being disposed.
			_items.removeObserver(this);
		}
		if(_shapeTexture != null)
		{
			_shapeTexture.dispose();
			_listBackgroundColor = null;
		}
		if(_border != null)
		{
			_border.dispose();
			_border = null;
		}
		if(_renderer != null)
		{
			_renderer.dispose();
			_renderer = null;
		}
		if(_footerRenderer != null)
		{
			_footerRenderer.dispose();
			_footerRenderer = null;
		}
		clearContent();
		
		if(_itemStyle != null)
		{
			_itemStyle.dispose();
			_itemStyle = null;
		}
	}

	@Override
	public void onCollectionChanged ()
	{
		// Any collection change rebuilds every ListItem from scratch.
		resetContent();
	}

	@Override
	public void setDimensions (Rectangle dimensions)
	{
		if(dimensions != null)
		{
			// The caller's Rectangle is kept, not copied, so setPosition moves that same object.
			_dimensions = dimensions;
			fillList();
		}
	}
	
	@Override
	public void setPosition(Vector2 position)
	{
		if(position != null)
		{
			_dimensions.setPosition(position);
			fillList();
		}
	}
	
	@Override
	public void setPosition(float x, float y)
	{
		// Only the origin moves; fillList recomputes every cell so the items follow.
		_dimensions.setPosition(x, y);
		fillList();
	}
	
	public Vector2 getPosition()
	{
		return _dimensions.getPosition(new Vector2());
	}

	public Rectangle getDimensions ()
	{
		return _dimensions;
	}

	public void setItems(ObservableCollection items)
	{
		if(_items != null)
		{
			_items.removeObserver(this);
			_items = null;
		}

		if(items != null)
		{
			_items = items;
			_items.addObserver(this);
		}
		// With a null collection the old items are disposed and nothing is drawn.
		onCollectionChanged();
	}
	
	public void setListBackgroundColor(Color backgroundColor)
	{
		_listBackgroundColor = backgroundColor;
	}
	
	public void setListDivider(Color color, float thickness)
	{
		// Read directly by draw, so no relayout is needed; a null colour or a thickness of zero or
		// less turns dividers off.
		_dividerColor = color;
		_dividerThickness = thickness;
	}
	
	public void setItemStyle(ItemStyle style)
	{
		_itemStyle = style;
		// Rebuild so each new ListItem copies padding and margins from the new style.
		resetContent();
	}
	
	public ItemStyle getItemStyle()
	{
		return _itemStyle;
	}
	
	public void setListBorder(Texture listBorder)
	{
		_border = listBorder;
	}
	
	public void setMargins(float marginLeft, float marginRight, float marginTop, float marginBottom)
	{
		_marginLeft = marginLeft;
		_marginRight = marginRight;
		_marginTop = marginTop;
		_marginBottom = marginBottom;
		resetContent();
	}

	public void setMargins(float margin)
	{
		_marginLeft = margin;
		_marginRight = margin;
		_marginTop = margin;
		_marginBottom = margin;
		resetContent();
	}

	public void setItemHeight(float height)
	{
		// Like setColumnQty, this changes the dividers at the next draw but item cells only at the
		// next layout (setDimensions, setPosition or a content rebuild).
		_itemHeight = height;
	}

	public void setColumnQty(int columnQty)
	{
		_columnQty = columnQty;
	}

	public void setUseAlternateColumn(boolean useAlternateColumn)
	{
		_useAlternateColumn = useAlternateColumn; 
	}
	
	public void setAlwaysUseFooter(boolean useFooter)
	{
		// Ignored without a footer renderer, because setFooterState, the only reader of the flag,
		// runs only when one exists.
		if(_footerRenderer != null)
			_alwaysUseFooter = useFooter;
	}
	
	public void setSelectedItem(int selectedItem)
	{
		// The index is checked against the current containers; anything out of range, or any index
		// when there are none, clears the selection, and the rebuild then reapplies selection
		// states.
		_selectedItem = (_containers == null || _containers.isEmpty() || selectedItem < 0 || selectedItem >= _containers.size()) ? -1 : selectedItem;

		resetContent();
	}
	
	private void drawContainers(SpriteBatch batch)
	{
		ListItem listItem;
		// fillList caps _maxItemCount at the list size after each rebuild, so get(i) stays in
		// range.
		for(int i = 0; i<_maxItemCount; i++)
		{
			listItem = _containers.get(i);
			listItem.draw(batch);
		}
	}
	
	private void drawDividers(SpriteBatch batch)
	{
		batch.setColor(_dividerColor);
		
		drawHorizontalDividers(batch);
		drawVerticalDividers(batch);

		batch.setColor(1f, 1f, 1f, 1f);
	}
	
	private void drawHorizontalDividers(SpriteBatch batch)
	{
		float listHeight = _dimensions.height - _marginTop - _marginBottom;
		// Whole rows only: height 300, rows of 50 and no margins give 6 rows, so 5 dividers at y =
		// 250, 200, 150, 100 and 50, each centred on the boundary and spanning the full width
		// including margins.
		int rows = (int) (listHeight / _itemHeight);
		float y = _dimensions.y + listHeight + _marginBottom;
		
		for(int i = 0; i<rows -1; i++)
		{
			y -= _itemHeight; 
			batch.draw(_shapeTexture, _dimensions.x, y-(_dividerThickness/2), _dimensions.width, _dividerThickness);
		}
	}
	
	private void drawVerticalDividers(SpriteBatch batch)
	{
		float listWidth = _dimensions.width - _marginLeft - _marginRight;
		// Example: width 200, margins of 10 on each side and 2 columns give columns 90 wide and
		// one divider centred at x = 100, spanning the full height.
		float itemWidth = listWidth / _columnQty;
		float x = _dimensions.x + _marginLeft;
		
		for(int i = 0; i<_columnQty -1; i++)
		{
			x += itemWidth;
			batch.draw(_shapeTexture, x-(_dividerThickness/2), _dimensions.y, _dividerThickness, _dimensions.height);
		}
	}

	private void resetContent()
	{
		// The old ListItems are disposed before new ones are made, releasing their content
		// drawables.
		if(_containers != null && !_containers.isEmpty())
			clearContent();
		
		if(_items != null)
		{
			_containers = renderItems (_items.getItems());
		}
		
		// An empty list skips layout and keeps the previous _maxItemCount; draw ignores it because
		// it checks isEmpty first.
		if(_containers != null && !_containers.isEmpty())
			fillList();
	}

	private void initializeDefaultValues()
	{
		_alwaysUseFooter = false;
		_marginLeft = 0;
		_marginRight = 0;
		_marginTop = 0;
		_marginBottom = 0;
		_dimensions = new Rectangle(1, 1, 1, 1);
		_itemHeight = 1;
		_columnQty = 1;
		_selectedItem = -1;
		_containers = new ArrayList<ListItem>();
		_itemStyle = new ItemStyle();

		initializeShapeTexture();
	}
	
	private void initializeShapeTexture()
	{
		// A 2x2 white texture, tinted by the batch colour, is the brush for the background and
		// dividers; the pixmap can go once the texture is built from it.
		Pixmap pm = new Pixmap(2,2, Pixmap.Format.RGBA8888);
		pm.setColor(1, 1, 1, 1);
		pm.fill();
		_shapeTexture = new Texture(pm);
		_shapeTexture.bind();
		pm.dispose();
	}

	private void clearContent()
	{
		if(_containers != null)
		{
			for(IDrawable contentItem : _containers)
			{
				contentItem.dispose();
			}
			// Null rather than empty, so draw, fillList and setSelectedItem see no content until
			// the next rebuild.
			_containers = null;
		}
		if(_footerItem != null)
		{
			_footerItem.dispose();
			_footerItem = null;
		}
	}
	
	private List<ListItem> renderItems(Iterable collection)
	{
		List<ListItem> listItems = new ArrayList<ListItem>();
		
		for(Object item : collection)
		{
			IDrawable drawable = _renderer.renderItem(item);
			ListItem renderedItem = createListItem(drawable);
			
			listItems.add(renderedItem);
		}
		
		return listItems;
	}
	
	private ListItem createListItem(IDrawable contentItem)
	{
		ListItem listItem = new ListItem(contentItem);
		// Every ListItem shares this one ItemStyle; ListItem.dispose leaves it alone and
		// ListBox.dispose releases it.
		listItem.setStyle(_itemStyle);
		return listItem;
	}

	private void fillList()
	{
		if(_containers != null)
		{
			Vector2 contentDim = measureContentFit();
			Rectangle adjustedListDim = getAdjustedListDimensions();

			// Capacity is columns times whole rows: 10 items in 2 columns of 3 rows gives 6.
			_maxItemCount = Math.min(_containers.size(), (int) (contentDim.x * contentDim.y));

			// Footer setup may lower _maxItemCount, so it must run before setListItems places the
			// cells.
			if (_footerRenderer != null)
				setFooterState(contentDim, adjustedListDim);

			setListItems(contentDim, adjustedListDim);
		}
	}
	
	private Vector2 measureContentFit()
	{
		Vector2 maxContentItems = new Vector2(0, 0);
		if(!_containers.isEmpty())
		{
			float availableHeight = _dimensions.height - _marginTop - _marginBottom;
			maxContentItems.x = _columnQty;
			// Rows are floored, so a partial row at the bottom gets no items.
			maxContentItems.y = ((int)(availableHeight / _itemHeight));
		}

		return maxContentItems;
	}
	
	private Rectangle getAdjustedListDimensions()
	{
		Rectangle adjustedListDim = new Rectangle(_dimensions.x, _dimensions.y, _dimensions.width, _dimensions.height);
		adjustedListDim.x += _marginLeft;
		adjustedListDim.y += _marginBottom;
		adjustedListDim.width -= (_marginRight + _marginLeft);
		// Width becomes one column's width; height stays that of the whole inset area, which
		// setItemDimensions uses to find the top edge.
		adjustedListDim.width /= _columnQty;
		adjustedListDim.height -= (_marginTop + _marginBottom);

		return adjustedListDim;
	}

	private void setFooterState (Vector2 contentDim, Rectangle adjustedListDim)
	{
		int containerCount = _containers.size();
		int maxContainersInList = (int) (contentDim.x * contentDim.y);

		// The footer appears when items overflow or it is forced, never with zero cells. Example:
		// 10 items in 6 cells drop _maxItemCount from 6 to 5 to free the last cell, and the footer
		// renderer gets 5 hidden items; forced with 3 items, nothing drops and it gets 0.
		if ((_maxItemCount > 0 && (containerCount > maxContainersInList || _alwaysUseFooter)))
		{
			if (containerCount >= maxContainersInList)
			{
				_maxItemCount = Math.max(_maxItemCount - 1, 0);
			}

			_showFooter = true;
			// The footer's background uses index _maxItemCount + 2 for the selection test and sits
			// in the last row of the last column.
			int drawCount = _maxItemCount + 2;
			renderFooter(containerCount - _maxItemCount);
			setItemBackgroundState(_footerItem, drawCount, (int) contentDim.y - 1, (int) contentDim.x - 1);
			setItemDimensions(_footerItem, adjustedListDim, (int) contentDim.y - 1, (int) contentDim.x - 1);
		} else
		{
			_showFooter = false;
		}
	}

	private void renderFooter(int hiddenItemCount)
	{
		if(_footerRenderer != null)
		{
			IDrawable drawable = _footerRenderer.renderItem(hiddenItemCount);
			
			// The older footer is disposed before it is replaced, so each layout leaves one live
			// footer.
			if(_footerItem != null)
			{
				_footerItem.dispose();
				_footerItem = null;
			}
			
			_footerItem = createListItem(drawable);
		}
	}
	
	private void setListItems (Vector2 contentDim, Rectangle adjustedListDim)
	{
		ListItem listItem;
		int drawCount = 0;

		// Column-major fill: the first column is filled top to bottom before the next one starts;
		// drawCount is both the container index and the display index used for selection.
		columns: for (int col = 0; col < contentDim.x; col++)
		{
			for (int row = 0; row < contentDim.y; row++)
			{
				listItem = _containers.get(drawCount);

				setItemBackgroundState(listItem, drawCount, row, col);
				setItemDimensions(listItem, adjustedListDim, row, col);

				drawCount++;
				// Items past _maxItemCount are neither positioned nor drawn.
				if (drawCount >= _maxItemCount)
					break columns;
			}
		}
	}
	
	private void setItemBackgroundState (ListItem listItem, int drawCount, int row, int col)
	{
		// Selection wins over the stripe; _isAlternate is left unchanged when selected, which
		// ListItem ignores because it checks selection first.
		if (_selectedItem == drawCount)
		{
			listItem.setIsSelected(true);
		} else
		{
			if (getItemUsesAltPattern(col, row))
			{
				listItem.setIsAlternate(true);
				listItem.setIsSelected(false);
			} else
			{
				listItem.setIsSelected(false);
				listItem.setIsAlternate(false);
			}
		}
	}
	
	private boolean getItemUsesAltPattern(float col, float row)
	{
		// With column striping, odd columns alternate; otherwise odd rows do, such as rows 1, 3
		// and 5 of a 6-row grid.
		if(_useAlternateColumn)
			return (col % 2 != 0);
		else
			return (row % 2 != 0); 
	}

	private void setItemDimensions(IDrawable item, Rectangle listDim, int row, int col)
	{
		//Position measured from the left and from the top of the list
		float posX = listDim.x + (col * listDim.width);
		// posY is the cell's top edge: an inset area at y 0 with height 300 puts row 2 of height
		// 50 at y = 200, and ListItem draws its background below that point.
		float posY = (listDim.y + listDim.height - (row * _itemHeight));

		Rectangle dimensions = new Rectangle(posX, posY, listDim.width, _itemHeight);

		item.setDimensions(dimensions);
	}

}
